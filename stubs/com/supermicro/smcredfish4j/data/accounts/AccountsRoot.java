// Replacement for the BMC maker's Redfish client (not to be had): the Accounts collection of the AccountService.
package com.supermicro.smcredfish4j.data.accounts;

import com.fasterxml.jackson.databind.JsonNode;
import com.supermicro.smcredfish4j.connect.client.SessionAuthClient;
import com.supermicro.smcredfish4j.data.list.AccountsList;

import java.io.IOException;

public class AccountsRoot {
	private final SessionAuthClient client;
	private final String odataId;
	private JsonNode data;

	public AccountsRoot(SessionAuthClient client, String odataId) {
		this.client = client;
		this.odataId = odataId;
	}

	public void link() throws IOException {
		data = client.get(odataId);
	}

	public AccountsList getAccountsList() {
		return new AccountsList(client, data.path("Members"));
	}
}
