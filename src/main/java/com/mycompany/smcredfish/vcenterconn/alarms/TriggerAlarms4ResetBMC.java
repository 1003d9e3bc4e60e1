/*
 * Overrides the TriggerAlarms name, description and event-name hooks with values built from a
 * caller-given title and message.
 */
package com.mycompany.smcredfish.vcenterconn.alarms;

import com.mycompany.smcredfish.vcenterconn.TriggerAlarms;
import com.vmware.vise.usersession.UserSessionService;

public class TriggerAlarms4ResetBMC extends TriggerAlarms {                
  private static final String ALARM_NAME = "BMC reboot has finished.";
  
  private String title;  
  private String message;  
  
  public TriggerAlarms4ResetBMC(UserSessionService userSessionService, String title, String message) {
    super(userSessionService);
    this.title = title;
    this.message = message;
  }

  @Override
  public String getAlarmName() {
    // The title is prepended with no separator, so "Node1 " gives "Node1 BMC reboot has
    // finished."; a null title becomes "null".
    return title + ALARM_NAME;
  }

  @Override
  public String getAlarmDescription() {
    return message;
  }

  @Override
  public String getEventName() {
    // Built from getAlarmName, so it changes whenever the title does.
    return "Event:" + getAlarmName();
  }
  
}
