/*
 * Pairs an Account with the values of its most recent logins row, as assembled by
 * Database.getAccountsWithLastLogin; for an account with no recorded login every login field is
 * null.
 */
package com.dalvibex.db;

public class AccountWithLastLogin {

    private final Account account;
    /**
     * Each last* field comes from its own subquery in getAccountsWithLastLogin, each ordered by
     * logged_at, so together they describe the newest login row.
     */
    private final String lastIp;
    private final String lastCountry;
    private final String lastRegion;
    private final String lastCity;
    private final String lastAsn;
    private final String lastAsnOrganization;
    /**
     * Kept as the stored text, such as an Instant.toString value written by recordLogin, rather
     * than parsed like the Instant fields of Account.
     */
    private final String lastLoginAt;
    private final String lastTimezone;

    public AccountWithLastLogin(Account account, String lastIp, String lastCountry, String lastRegion,
                                 String lastCity, String lastAsn, String lastAsnOrganization, String lastLoginAt, String lastTimezone) {
        this.account = account;
        this.lastIp = lastIp;
        this.lastCountry = lastCountry;
        this.lastRegion = lastRegion;
        this.lastCity = lastCity;
        this.lastAsn = lastAsn;
        this.lastAsnOrganization = lastAsnOrganization;
        this.lastLoginAt = lastLoginAt;
        this.lastTimezone = lastTimezone;
    }

    public Account getAccount() { return account; }
    public String getLastIp() { return lastIp; }
    public String getLastCountry() { return lastCountry; }
    public String getLastRegion() { return lastRegion; }
    public String getLastCity() { return lastCity; }
    public String getLastAsn() { return lastAsn; }
    public String getLastAsnOrganization() { return lastAsnOrganization; }
    public String getLastLoginAt() { return lastLoginAt; }
    public String getLastTimezone() { return lastTimezone; }
}
