/*
 * Checks ConnectionString parsing of SIP addresses into number, password, host or IP and port,
 * with a default port by scheme, and rejection of a second at sign.
 */
package com.dallezo.androidvideocalling.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStringTest {

    @Test
    public void parsesAddressWithAndWithoutPort() throws Exception {
        // Expected: surrounding spaces dropped, scheme and host lowercased, password case kept,
        // explicit port 5070 used, and the three-flag toString printing scheme, password and port.
        ConnectionString withPort = ConnectionString.parse(" SIP:1234:Secret@Example.COM:5070 ");
        assertEquals("1234", withPort.number);
        assertEquals("Secret", withPort.password);
        assertEquals("example.com", withPort.host);
        assertEquals(5070, withPort.port);
        assertEquals("sip:1234:Secret@example.com:5070", withPort.toString(true, true, true));

        // A dotted IP goes to ip with host left null; with sips and no port the port becomes 5061,
        // and plain toString omits the scheme.
        ConnectionString secure = ConnectionString.parse("sips:42@10.1.2.3");
        assertEquals("10.1.2.3", secure.ip);
        assertNull(secure.host);
        assertEquals(5061, secure.port);
        assertEquals("42@10.1.2.3:5061", secure.toString());
    }

    @Test(expected = ConnectionString.ParsingException.class)
    public void secondAtSignIsRefused() throws Exception {
        ConnectionString.parse("1@a.example.com@b.example.com");
    }
}
