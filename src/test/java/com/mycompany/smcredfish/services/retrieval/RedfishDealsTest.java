package com.mycompany.smcredfish.services.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mycompany.smcredfish.services.retrieval.account.AccountRetrieval;
import com.mycompany.smcredfish.services.retrieval.chassis.ChassisUIDControl;
import com.mycompany.smcredfish.services.retrieval.chassis.IntrusionSensorReset;
import com.mycompany.smcredfish.services.retrieval.modal.RetrievalParams;
import com.mycompany.smcredfish.services.retrieval.systems.SystemPowerControl;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/** The Redfish deals against the stand-in BMC 127.0.0.12; host 127.0.0.9 holds a wrong password for it. */
class RedfishDealsTest {
	/**
	 * One pair shared by all tests; each retrieve reads login.properties again, so the file
	 * written in start applies.
	 */
	private static final RetrievalParams HOST = new RetrievalParams("127.0.0.2", "127.0.0.12");
	private static StandIn.Bmc bmc;

	@BeforeAll
	static void start(@TempDir Path home) throws Exception {
		// If another test class started StandIn first in this JVM, the same BMC objects are
		// returned, so chassis and system state can carry over.
		bmc = StandIn.start("stubs/inventory.properties").bmcs.get("127.0.0.12");
		Files.writeString(home.resolve("login.properties"), "127.0.0.2.username=ADMIN\n127.0.0.2.password=ADMIN-pw1\n"
				+ "127.0.0.9.username=ADMIN\n127.0.0.9.password=wrong\n");
		// This overwrites the home set by any earlier test class; deals read it on each call.
		System.setProperty("smcredfish.home", home.toString());
	}

	@Test
	void listsAccounts() throws Exception {
		Map<String, Object> data = new AccountRetrieval(HOST).retrieve();
		// keyAccounts joins each user's name, role, and enabled and locked flags as Y or N with
		// commas, and separates users with semicolons in sorted order.
		assertEquals(3, data.get("keyAccountSize"));
		assertEquals("ADMIN,Administrator,Y,N;guest,ReadOnly,N,Y;operator,Operator,Y,N", data.get("keyAccounts"));
	}

	@Test
	void turnsUidOnAndOff() throws Exception {
		// on leaves the LED Blinking and off leaves it Off; blink is not accepted and gives N
		// without throwing.
		assertEquals("Y", new ChassisUIDControl(HOST, "on").retrieve().get("result"));
		assertEquals("Blinking", bmc.chassis.get("IndicatorLED").asText());
		assertEquals("Y", new ChassisUIDControl(HOST, "off").retrieve().get("result"));
		assertEquals("Off", bmc.chassis.get("IndicatorLED").asText());
		assertEquals("N", new ChassisUIDControl(HOST, "blink").retrieve().get("result"));
	}

	@Test
	void resetsIntrusionSensorOnlyWithTheRightPassword() throws Exception {
		// Re-arms the sensor first, because the BMC keeps its state across tests.
		bmc.chassis.with("PhysicalSecurity").put("IntrusionSensor", "HardwareIntrusion");
		// With the wrong password the deal answers N instead of throwing, and the sensor must stay
		// as it was.
		assertEquals("N", new IntrusionSensorReset(new RetrievalParams("127.0.0.9", "127.0.0.12")).retrieve().get("result"));
		assertEquals("HardwareIntrusion", bmc.chassis.at("/PhysicalSecurity/IntrusionSensor").asText());
		assertEquals("Y", new IntrusionSensorReset(HOST).retrieve().get("result"));
		assertEquals("Normal", bmc.chassis.at("/PhysicalSecurity/IntrusionSensor").asText());
	}

	@Test
	void switchesPowerOffAndOnWithTheRightPasswordKeepingItOutOfTheLog() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Captures the java.util.logging output of the SystemPowerControl logger, so the log text
		// can be checked after the calls.
		StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
		Logger logger = Logger.getLogger(SystemPowerControl.class.getName());
		logger.addHandler(handler);
		// off_immediate must leave the system Off.
		assertEquals("Y", new SystemPowerControl(HOST, "off_immediate").retrieve().get("result"));
		assertEquals("Off", bmc.system.get("PowerState").asText());
		// A refused login must not power the system on.
		assertEquals("N", new SystemPowerControl(new RetrievalParams("127.0.0.9", "127.0.0.12"), "on").retrieve().get("result"));
		assertEquals("Off", bmc.system.get("PowerState").asText());
		assertEquals("Y", new SystemPowerControl(HOST, "on").retrieve().get("result"));
		assertEquals("On", bmc.system.get("PowerState").asText());
		// Removed and flushed before the buffer is read, so it holds every record the calls wrote.
		logger.removeHandler(handler);
		handler.flush();
		assertTrue(log.toString().contains("HTTP/1.1 200"));
		// The log must show the HTTP status line but never an Authorization header.
		assertFalse(log.toString().contains("Authorization"));
	}
}
