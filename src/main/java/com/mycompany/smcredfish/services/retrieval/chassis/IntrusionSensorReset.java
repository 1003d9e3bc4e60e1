/*
 * Resets the chassis intrusion sensor to Normal by PATCHing PhysicalSecurity on
 * /redfish/v1/Chassis/1 with the external curl binary. getData closes the handed-in session, reads
 * the host's stored credentials, sends the fixed body and reports "Y" or "N" under "result". The
 * flow matches ChassisUIDControl but takes no state argument.
 */
package com.mycompany.smcredfish.services.retrieval.chassis;

import com.mycompany.smcredfish.properties.LoginProperties;
import com.mycompany.smcredfish.properties.modal.LoginInfo;
import com.mycompany.smcredfish.services.retrieval.SMCRedfishDeal;
import com.mycompany.smcredfish.services.retrieval.modal.RetrievalParams;
import com.supermicro.smcredfish4j.connect.client.SessionAuthClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IntrusionSensorReset extends SMCRedfishDeal {
    private static final String KEY_RESULT = "result";
    private static final Log logger = LogFactory.getLog(IntrusionSensorReset.class);
    protected static final String RESULT_DONE = "Y";
    protected static final String RESULT_ERROR = "N";
    private static final String CHASSIS = "/redfish/v1/Chassis/1";
    /**
     * Nested object, so only PhysicalSecurity.IntrusionSensor is changed by the PATCH.
     */
    private static final String RESET = "{\"PhysicalSecurity\": {\"IntrusionSensor\": \"Normal\"}}";

    /**
     * Argument array for curl, with no shell involved: verbose to stderr, certificate checks off
     * with -k, JSON content type, the given method, optional body and basic auth. It returns the
     * stdout text, or "" if the process could not start.
     */
    public static String cURL(String method, String username, String password, String data, String url) {
        // Build the cURL command as a list of arguments
        List<String> commList = new ArrayList<>();
        String filepath = "/usr/bin/curl";

        commList.add(filepath);
        commList.add("-v");
        commList.add("-k");
        commList.add("-H");
        commList.add("Content-Type: application/json");
        commList.add("-X");
        commList.add(method);
        
        // Only add the -d flag if data is provided
        if (data != null && !data.isEmpty()) {
            commList.add("-d");
            commList.add(data); // JSON content as a single argument
        }

        commList.add("-u");
        commList.add(username + ":" + password);
        commList.add(url);

        // Mask the credentials before logging the command
        logger.info("cURL command: " + commList.toString().replace(username + ":" + password, username + ":****"));

        String[] commArray = commList.toArray(new String[0]);
        
        Process proc = null;
        StringBuilder sb = new StringBuilder();
        try {
            proc = Runtime.getRuntime().exec(commArray);

            String line = null;

            // stderr is read to the end first and logged at error level line by line. Lines
            // carrying the Authorization header are skipped.
            try (InputStream stderr = proc.getErrorStream();
                    InputStreamReader esr = new InputStreamReader(stderr, Charset.defaultCharset());
                    BufferedReader ebr = new BufferedReader(esr)) {
                while ((line = ebr.readLine()) != null) {
                    // Verbose output carries the basic auth header; keep it out of the log
                    if (!line.contains("Authorization:")) {
                        logger.error(String.format("Line : %s", line));
                    }
                }
            }

            try (InputStream stdout = proc.getInputStream();
                    InputStreamReader osr = new InputStreamReader(stdout, Charset.defaultCharset());
                    BufferedReader obr = new BufferedReader(osr)) {
                // Lines are concatenated without newlines, so getData sees the whole reply as one
                // string.
                while ((line = obr.readLine()) != null) {
                    logger.info(String.format("Line : %s", line));
                    sb.append(line);
                }
            }

            // Waits only after both streams close. The exit status is not checked.
            proc.waitFor();
            
        } catch (InterruptedException e) {
            // Restores the interrupt flag. Whatever stdout was gathered so far is still returned.
            Thread.currentThread().interrupt();
            logger.error("InterruptedException: " + e.getMessage());
        } catch (IOException e) {
            logger.error("IOException: " + e.getMessage());
        }

        return sb.toString();
    }


    public IntrusionSensorReset(RetrievalParams params) {
        super(params);
    }

    @Override
    protected Map<String, Object> getData(SessionAuthClient client, String odataId) throws Exception {
        // The session passed in is logged out, and the request below logs in separately with the
        // stored username and password.
        client.logoutSession();
        LoginInfo loginInfo = LoginProperties.read(this.params.getHost());
        
		Map<String,Object> propsMap = new TreeMap<>();

        String result = "";
        
        try {
            result = cURL("PATCH", loginInfo.getUsername(), loginInfo.getPassword(), RESET, "https://" + this.params.getBmcIp() + CHASSIS);

			// Done only when the reply contains the quoted token "Success". An empty or different
			// body gives "N".
			if(result.contains("\"Success\"")) {
				propsMap.put(KEY_RESULT, RESULT_DONE);
			}
			else {
				propsMap.put(KEY_RESULT, RESULT_ERROR);
			}

        } catch (Exception ex) {
            // Any exception, such as one from reading the credentials, is turned into "N" rather
            // than propagated.
            propsMap.put(KEY_RESULT, RESULT_ERROR);
        }
        
        return propsMap;
    }

}
