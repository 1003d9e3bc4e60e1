/*
 * Answers UI requests as plain strings. It looks up a host's BMC IP in the HostBmcProperties store
 * and refills that store from SMCCIMConnector when needed. It also raises BMC-reset alarms and
 * reports whether the session user holds groups of VCenterPrivileges. Every call works through the
 * UserSessionService passed to the constructor. Failures come back as message strings rather than
 * exceptions.
 */
package com.mycompany.smcredfish.services;

import com.mycompany.smcredfish.enume.VCenterPrivileges;
import com.mycompany.smcredfish.location.LocationUtil;
import com.mycompany.smcredfish.properties.HostBmcProperties;
import com.mycompany.smcredfish.util.PluginUtil;
import com.mycompany.smcredfish.vcenterconn.CheckVCenterPrivileges;
import com.mycompany.smcredfish.vcenterconn.SMCCIMConnector;
import com.mycompany.smcredfish.vcenterconn.alarms.TriggerAlarms4ResetBMC;
import com.vmware.vise.usersession.UserSessionService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EchoServiceImpl implements EchoService {
	private static final Log logger = LogFactory.getLog(EchoServiceImpl.class);
	private UserSessionService userSessionService;
	
	/**
	 * Each new instance empties the plugin file folder once. An IOException from the cleanup is
	 * logged and swallowed, so construction still succeeds and any leftover files simply stay.
	 */
	public EchoServiceImpl(UserSessionService userSessionService){
		this.userSessionService = userSessionService;
		try {
			File pluginFolder = new File(LocationUtil.getPluginFileFolderLocation());
			//cleanDirectory will delete all the files inside the directory, doesn't delete the directory it self.
			if(pluginFolder.exists()){
				FileUtils.cleanDirectory(pluginFolder);
			}
		} catch (IOException ex) {
			logger.error(ex);
			ex.printStackTrace();
		}
	}
	
    @Override
    public String echoBmcIp(String hostip) {
    	// The caller's value goes through semicolon2Dot before the lookup, and the result goes
    	// back through dot2Semicolon. The store is therefore queried in one form and answered in
    	// the other.
    	String hostIp = PluginUtil.semicolon2Dot(hostip);
    	String bmcIp = HostBmcProperties.readBmcIp(hostIp);
    	// The store is refilled from the connector when this host has no entry or the store has
    	// not been loaded yet. If the connector has no entry for the host either, the re-read is
    	// still blank.
    	if(StringUtils.isBlank(bmcIp) || !HostBmcProperties.isAlreadyRead()){
    		SMCCIMConnector smccim = new SMCCIMConnector(userSessionService);
    		Map<String, String> values = smccim.getValues();
    		HostBmcProperties.write(values);
    		bmcIp = HostBmcProperties.readBmcIp(hostIp);
    	}
        return PluginUtil.dot2Semicolon(bmcIp);
    }

    @Override
	public String triggerBmcResetAlarm(String title, String message){
    	// Returns PluginUtil.YES when the alarms trigger, otherwise a readable message ending with
    	// the exception text.
    	String result = null;
    	try {
	        new TriggerAlarms4ResetBMC(userSessionService, title, message).trigger();
	        result = PluginUtil.YES;
		} catch (Exception e) {
			result = "Failed to trigger alarms for BMC reset. " + e.getMessage();
			logger.error(e);
			e.printStackTrace();
		}
        return result;
	}
    
    /**
     * Checks the listed privileges and encodes the answer as name@flag entries joined by
     * RECORD_SEPERATOR, in the map's iteration order. For example, two privileges A and B give
     * "A@x<sep>B@y". A null or empty list returns "" without contacting the server. Any failure
     * returns PluginUtil.ERROR followed by the message.
     */
    private String getPrivileges(List<VCenterPrivileges> privList){
    	if(PluginUtil.isCollectionEmpty(privList)) return "";
    	String returnstr = "";
    	try {
			CheckVCenterPrivileges chkPriv = new CheckVCenterPrivileges(userSessionService);
	    	
	    	Map<VCenterPrivileges, Boolean> privileges = chkPriv.check(privList);
	    	StringBuilder str = new StringBuilder();
	    	
	    	for(Map.Entry<VCenterPrivileges, Boolean> priv : privileges.entrySet()){
	    		str.append(priv.getKey().getName() + "@" + PluginUtil.transferBoolean(priv.getValue())+PluginUtil.RECORD_SEPERATOR);
	    	}
	    	// Only the single trailing separator is stripped. If check returns an empty map, the
	    	// result is "".
	    	returnstr = StringUtils.removeEnd(str.toString(), PluginUtil.RECORD_SEPERATOR);
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			returnstr = PluginUtil.ERROR + e.getMessage();
		}
    	logger.info("privilegestr = " + returnstr);
    	
    	return returnstr;
    }

    /**
     * Each getter below passes a fixed privilege list from VCenterPrivileges to getPrivileges, so
     * they all share one format and error behaviour.
     */
    @Override
	public String getLoginPrivileges(){
    	return getPrivileges(VCenterPrivileges.getLoginPrivileges());
	}
	
    @Override
	public String getSensorPrivileges(){
    	return getPrivileges(VCenterPrivileges.getSensorPrivileges());
	}
    
    @Override
	public String getChassisPrivileges(){
    	return getPrivileges(VCenterPrivileges.getChassisPrivileges());
	}
    
    @Override
	public String getManagerPrivileges(){
    	return getPrivileges(VCenterPrivileges.getManagerPrivileges());
	}
    
    @Override
	public String getLogPrivileges(){
    	return getPrivileges(VCenterPrivileges.getLogPrivileges());
	}	
    
    @Override
	public String getConfigurationPrivileges(){
    	return getPrivileges(VCenterPrivileges.getConfigPrivileges());
	}	
    
    @Override
	public String getSystemsPrivileges(){
    	return getPrivileges(VCenterPrivileges.getSystemsPrivileges());
	}	
    
    @Override
	public String getUserPrivileges(){
    	return getPrivileges(VCenterPrivileges.getUserPrivileges());
	}
}
