/*
 * Starts the StandIn servers once, points smcredfish.home at a temporary folder, and checks
 * EchoServiceImpl through a session built as Example builds it, by vCenter URL and session cookie.
 */
package com.mycompany.smcredfish.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Example;
import standin.StandIn;

/** EchoServiceImpl as the vSphere Client creates it, against the stand-in vCenter and ESXi hosts. */
class EchoServiceImplTest {
	private static final String VCENTER = "https://127.0.0.10/sdk";
	private static StandIn standIn;
	private static Path home;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// start hands back the instance already running in this JVM, so the state of its alarms
		// and raised list is shared with other test classes.
		standIn = StandIn.start("stubs/inventory.properties");
		home = dir;
		// Set before any service is created; LocationUtil reads the property on every call, and
		// the value stays set for the rest of the JVM.
		System.setProperty("smcredfish.home", home.toString());
	}

	private static EchoService echoService(String vcenter, String session) {
		return new EchoServiceImpl(Example.userSessionService(vcenter, session));
	}

	@Test
	void startEmptiesThePluginFileFolder() throws Exception {
		Files.createDirectories(home.resolve("files"));
		Files.writeString(home.resolve("files/stale.properties"), "x");
		echoService(VCENTER, "s1");
		assertTrue(Files.isDirectory(home.resolve("files")));
		assertFalse(Files.list(home.resolve("files")).findAny().isPresent());
	}

	@Test
	void echoesTheBmcIpOfEachHost() {
		EchoService echoService = echoService(VCENTER, "s1");
		// Host keys and answers are given in this semicolon form; a host with no entry, 127;0;0;4,
		// gives null.
		assertEquals("127;0;0;12", echoService.echoBmcIp("127;0;0;2"));
		assertEquals("127;0;0;13", echoService.echoBmcIp("127;0;0;3"));
		assertNull(echoService.echoBmcIp("127;0;0;4"));
	}

	@Test
	void raisesOnlyTheAlarmOfItsTitle() {
		EchoService echoService = echoService(VCENTER, "s1");
		// raised is shared across tests, so only the entries added after this count are compared.
		int before = standIn.raised.size();
		assertEquals("Y", echoService.triggerBmcResetAlarm("esx-a:", "BMC of esx-a rebooted"));
		assertEquals("Y", echoService.triggerBmcResetAlarm("esx-a:", "BMC of esx-a rebooted again"));
		assertEquals("Y", echoService.triggerBmcResetAlarm("esx-b:", "BMC of esx-b rebooted"));
		// The title prefixes the alarm name and the message plays no part in it; calling twice
		// with the same title raises the same alarm twice.
		assertEquals(List.of("esx-a:BMC reboot has finished.", "esx-a:BMC reboot has finished.", "esx-b:BMC reboot has finished."),
				standIn.raised.subList(before, standIn.raised.size()));
	}

	@Test
	void answersPrivilegesOfTheSessionUser() {
		// Session s2 holds System.Read but not Host.Config.Settings, and the answer keeps the
		// order of VCenterPrivileges.getChassisPrivileges.
		assertEquals("System.Read@Y;Host.Config.Settings@N", echoService(VCENTER, "s2").getChassisPrivileges());
		// An unknown session cookie and a port with no server both come back as a string starting
		// with [error], not as an exception.
		assertTrue(echoService(VCENTER, "unknown").getSystemsPrivileges().startsWith("[error]"));
		assertTrue(echoService("https://127.0.0.10:9/sdk", "s2").getLoginPrivileges().startsWith("[error]"));
	}
}
