/*
 * Checks the network layer in two ways. First, a join is refused when the client reports a
 * protocol other than "1". Second, every packet class in PACKETS must round-trip through
 * DalviBexPackets.CHANNEL with all instance fields equal. build fills each class's largest public
 * constructor with distinct values drawn from one counter through value. assertSameFields compares
 * the sent and received objects field by field, recursing into lists of AdminListPacket.Entry.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalvibex.network.AdminListPacket;
import com.dalvibex.network.DalviBexPackets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 24: the channel's protocol check and every packet's wire format. */
class ProtocolTest {
    /**
     * Simple class names under com.dalvibex.network; each must load, have a public constructor
     * whose parameter types value can supply, and be known to the channel.
     */
    private static final List<String> PACKETS = List.of("OpenTOSScreenPacket", "OpenRegistrationScreenPacket", "OpenLoginScreenPacket",
            "RegistrationResultPacket", "LoginResultPacket", "SubmitRegistrationPacket", "SubmitLoginPacket", "RequestPasswordResetPacket",
            "PasswordResetResultPacket", "SubmitResetCodePacket", "ResetCodeResultPacket", "AdminListPacket", "AdminBanPacket",
            "AdminUnbanPacket", "AdminSetPasswordPacket", "AdminSetUseDiscordPacket", "AdminSetAltNamePacket", "RequestAdminTOSPacket",
            "AdminTOSDataPacket", "AdminSaveTOSPacket", "RequestAdminConfigPacket", "AdminConfigDataPacket", "AdminSaveConfigPacket",
            "AdminResultPacket", "RequestDeleteAccountPacket", "AdminDeletePlayerPacket", "AdminApprovePacket", "AdminDenyPacket",
            "OpenPlayerInfoScreenPacket", "ChangePasswordPacket", "UpdateEmailPacket", "ProfileUpdateResultPacket");

    /**
     * JUnit creates a new test instance for each test method by default, so this starts at 0 per
     * test. Each value call increments it, so generated values never share a number within a test.
     */
    private int counter;

    @BeforeAll
    static void boot() throws Exception {
        TestHost.boot();
    }

    @Test
    void clientMustReportProtocolOne() throws Exception {
        Host.setClientProtocol("2");
        assertNull(Host.join("oldclient", "127.0.0.1"));
        // The protocol is set back to "1" for the second join and for any later test.
        Host.setClientProtocol("1");
        assertNotNull(Host.join("oldclient", "127.0.0.1"));
    }

    @Test
    void everyPacketSurvivesEncodeAndDecodeWithItsFields() throws Exception {
        SimpleChannel channel = DalviBexPackets.CHANNEL;
        for (String name : PACKETS) {
            Class<?> type = Class.forName("com.dalvibex.network." + name);
            Object sent = build(type);
            // The decoded object must have the same class and field values as the one sent.
            Object received = channel.decode(channel.encode(sent));
            assertEquals(type, received.getClass(), name);
            assertSameFields(sent, received, name);
        }
    }

    @Test
    void registrationWithoutBirthYearKeepsItNull() throws Exception {
        // The sixth argument, the birth year, is null here because the loop test always supplies a
        // non-null Integer; it must decode as null rather than a number.
        Object sent = new com.dalvibex.network.SubmitRegistrationPacket("A", "a@b.c", "", false, "pass", null, true);
        var received = (com.dalvibex.network.SubmitRegistrationPacket) DalviBexPackets.CHANNEL.decode(DalviBexPackets.CHANNEL.encode(sent));
        assertNull(received.getBirthYear());
    }

    /** Every argument gets a value of its own, so two fields read in swapped order cannot pass. */
    private Object build(Class<?> type) throws Exception {
        // Takes the constructor with the most parameters; orElseThrow fails the test for a class
        // with no public constructor.
        Constructor<?> ctor = Arrays.stream(type.getConstructors()).max(Comparator.comparingInt(Constructor::getParameterCount)).orElseThrow();
        Class<?>[] params = ctor.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = value(params[i]);
        }
        return ctor.newInstance(args);
    }

    private Object value(Class<?> type) throws Exception {
        // E.g. the third call gives "v3" for a String, false for a boolean (3 is odd), 1903 for an
        // int and {3, 2, 3} for a byte array.
        int n = ++counter;
        if (type == String.class) return "v" + n;
        // Consecutive boolean parameters get n and n+1, so they always get opposite values and a
        // swap shows up.
        if (type == boolean.class) return n % 2 == 0;
        if (type == int.class || type == Integer.class) return 1900 + n;
        if (type == byte[].class) return new byte[] {(byte) n, 2, 3};
        // Each Entry is built recursively and consumes counter values of its own, so the two
        // entries differ.
        if (type == List.class) return List.of(build(AdminListPacket.Entry.class), build(AdminListPacket.Entry.class));
        throw new IllegalArgumentException(type.toString());
    }

    private static void assertSameFields(Object expected, Object actual, String where) throws Exception {
        for (Field f : expected.getClass().getDeclaredFields()) {
            // Static fields, such as constants, are not part of the wire data.
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object a = f.get(expected);
            Object b = f.get(actual);
            if (a instanceof byte[] bytes) {
                // Arrays are compared by content, because assertEquals on two arrays as Objects
                // compares references.
                assertEquals(Arrays.toString(bytes), Arrays.toString((byte[]) b), where + "." + f.getName());
            } else if (a instanceof List<?> list) {
                for (int i = 0; i < list.size(); i++) {
                    // List elements are compared by recursion, with a path such as where +
                    // ".field[1]" in the message.
                    assertSameFields(list.get(i), ((List<?>) b).get(i), where + "." + f.getName() + "[" + i + "]");
                }
            } else {
                assertEquals(a, b, where + "." + f.getName());
            }
        }
    }
}
