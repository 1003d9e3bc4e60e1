// Replacement for the BMC maker's Redfish client (not to be had): the members of the Accounts collection, read by initialize().
package com.supermicro.smcredfish4j.data.list;

import com.fasterxml.jackson.databind.JsonNode;
import com.supermicro.smcredfish4j.connect.client.SessionAuthClient;
import com.supermicro.smcredfish4j.data.accounts.Accounts;

import java.io.IOException;
import java.util.ArrayList;

public class AccountsList extends ArrayList<Accounts> {
	private final transient SessionAuthClient client;
	private final transient JsonNode members;

	public AccountsList(SessionAuthClient client, JsonNode members) {
		this.client = client;
		this.members = members;
	}

	public void initialize() throws IOException {
		clear();
		for (JsonNode member : members) {
			add(new Accounts(client.get(member.path("@odata.id").asText())));
		}
	}
}
