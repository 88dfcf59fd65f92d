/*
 * Immutable snapshot of one account record: the constructor takes every value at once and the
 * getters only read them back, so a changed account is seen by loading a new instance. The three
 * status constants are the integer codes stored in the approval_status column, and
 * Database.rowToAccount uses the approved code when that column is null or unreadable.
 */
package com.dalvibex.db;

import java.time.Instant;

public class Account {

    /**
     * Codes for approvalStatus; this class never checks that a stored value is one of them, so any
     * other integer read from the database passes through unchanged.
     */
    public static final int STATUS_PENDING  = 0;
    public static final int STATUS_APPROVED = 1;
    public static final int STATUS_DENIED   = 2;

    private final String uuid;
    private final String username;
    private final String fullName;
    private final String email;
    private final String discord;
    private final boolean useDiscordDisplayName;
    private final String passwordHash;
    /**
     * Boxed so that a missing birth year stays null instead of turning into 0.
     */
    private final Integer birthYear;
    /**
     * Null when no terms-acceptance time was stored for the account.
     */
    private final Instant tosAcceptedAt;
    private final Instant createdAt;
    private final Instant updatedAt;
    private final int approvalStatus;

    public Account(String uuid, String username, String fullName, String email,
                   String discord, boolean useDiscordDisplayName, String passwordHash, Integer birthYear,
                   Instant tosAcceptedAt, Instant createdAt, Instant updatedAt, int approvalStatus) {
        this.uuid = uuid;
        this.username = username;
        this.fullName = fullName;
        this.email = email;
        this.discord = discord;
        this.useDiscordDisplayName = useDiscordDisplayName;
        this.passwordHash = passwordHash;
        this.birthYear = birthYear;
        this.tosAcceptedAt = tosAcceptedAt;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.approvalStatus = approvalStatus;
    }

    public String getUuid() { return uuid; }
    public String getUsername() { return username; }
    public String getFullName() { return fullName; }
    public String getEmail() { return email; }
    public String getDiscord() { return discord; }
    public boolean isUseDiscordDisplayName() { return useDiscordDisplayName; }
    public String getPasswordHash() { return passwordHash; }
    public Integer getBirthYear() { return birthYear; }
    public Instant getTosAcceptedAt() { return tosAcceptedAt; }
    public Instant getCreatedAt() { return createdAt; }
    public Instant getUpdatedAt() { return updatedAt; }
    public int getApprovalStatus() { return approvalStatus; }
}
