// The example: plays the vSphere Client's part and no more. Runs the Redfish deal named on its command line for one
// ESXi host and its BMC, and prints the answer. The plug-in's home is the system property smcredfish.home.
package standin;

import com.mycompany.smcredfish.services.retrieval.SMCRedfishDeal;
import com.mycompany.smcredfish.services.retrieval.account.AccountRetrieval;
import com.mycompany.smcredfish.services.retrieval.chassis.ChassisUIDControl;
import com.mycompany.smcredfish.services.retrieval.chassis.IntrusionSensorReset;
import com.mycompany.smcredfish.services.retrieval.modal.RetrievalParams;
import com.mycompany.smcredfish.services.retrieval.systems.SystemPowerControl;

public class Example {

	public static void main(String[] args) throws Exception {
		RetrievalParams params = args.length > 2 ? new RetrievalParams(args[1], args[2]) : null;
		SMCRedfishDeal deal;
		switch (args[0]) {
		case "accounts":
			deal = new AccountRetrieval(params);
			break;
		case "uid":
			deal = new ChassisUIDControl(params, args[3]);
			break;
		case "intrusion-reset":
			deal = new IntrusionSensorReset(params);
			break;
		case "power":
			deal = new SystemPowerControl(params, args[3]);
			break;
		default:
			throw new IllegalArgumentException("unknown command " + args[0]);
		}
		System.out.println(deal.retrieve());
	}
}
