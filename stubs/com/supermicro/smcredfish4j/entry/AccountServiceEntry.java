// Replacement for the BMC maker's Redfish client (not to be had): the AccountService of the BMC.
package com.supermicro.smcredfish4j.entry;

import com.fasterxml.jackson.databind.JsonNode;
import com.supermicro.smcredfish4j.connect.client.SessionAuthClient;
import com.supermicro.smcredfish4j.data.accounts.AccountsRoot;

import java.io.IOException;

public class AccountServiceEntry {
	private final SessionAuthClient client;
	private JsonNode data;

	public AccountServiceEntry(SessionAuthClient client) {
		this.client = client;
	}

	public void link() throws IOException {
		data = client.get("/redfish/v1/AccountService");
	}

	public AccountsRoot getAccountsRoot() {
		return new AccountsRoot(client, data.path("Accounts").path("@odata.id").asText());
	}
}
