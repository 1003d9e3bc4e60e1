/*
 * Defines an event alarm on the vCenter root folder that turns red on an EventEx of the subclass's
 * event type id, then posts such an event so that the alarm fires. Subclasses supply the name,
 * description and event id. When an alarm of that name already exists, it is kept as it is and the
 * event is still posted, so calling trigger again raises the alarm again.
 */
package com.mycompany.smcredfish.vcenterconn;

import com.vmware.vim25.AlarmSetting;
import com.vmware.vim25.AlarmSpec;
import com.vmware.vim25.DuplicateName;
import com.vmware.vim25.EventAlarmExpression;
import com.vmware.vim25.EventEx;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vise.usersession.UserSessionService;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** An event alarm on the vCenter's root folder, raised by posting its event. */
public abstract class TriggerAlarms extends VCenterConnection {
	private static final Log logger = LogFactory.getLog(TriggerAlarms.class);

	public TriggerAlarms(UserSessionService userSessionService) {
		super(userSessionService);
	}

	public abstract String getAlarmName();

	public abstract String getAlarmDescription();

	public abstract String getEventName();

	public void trigger() throws Exception {
		ServiceInstance si = getServiceInstance();
		EventAlarmExpression expression = new EventAlarmExpression();
		expression.setEventType("EventEx");
		expression.setEventTypeId(getEventName());
		// Folder matches the root folder, which is the object of both the alarm and the posted
		// event.
		expression.setObjectType("Folder");
		expression.setStatus(ManagedEntityStatus.red);
		AlarmSetting setting = new AlarmSetting();
		setting.setReportingFrequency(0);
		setting.setToleranceRange(0);
		AlarmSpec spec = new AlarmSpec();
		spec.setName(getAlarmName());
		spec.setDescription(getAlarmDescription());
		spec.setEnabled(true);
		spec.setExpression(expression);
		spec.setSetting(setting);
		try {
			si.getAlarmManager().createAlarm(si.getRootFolder(), spec);
		} catch (DuplicateName e) {
			logger.info("Alarm already defined: " + getAlarmName());
		}
		EventEx event = new EventEx();
		// The event repeats the expression's type id and folder object, so the alarm defined above
		// matches it; the description becomes the event message.
		event.setEventTypeId(getEventName());
		event.setMessage(getAlarmDescription());
		event.setCreatedTime(Calendar.getInstance());
		// The event is recorded under the session's user name.
		event.setUserName(si.getServerConnection().getUserSession().getUserName());
		event.setObjectType("Folder");
		// The event points at the root folder through that folder's managed object id.
		event.setObjectId(si.getRootFolder().getMOR().getVal());
		si.getEventManager().postEvent(event, null);
	}
}
