/*
 * Reads a BMC's user accounts and returns them to the SMCRedfishDeal base as a property map. It
 * walks account service entry, then accounts root, then accounts list. Each object must be linked
 * or initialized before its child accessor is called. The map holds the account count and one
 * string of all rows built by PluginUtil.stringAll.
 */
package com.mycompany.smcredfish.services.retrieval.account;

import com.mycompany.smcredfish.services.retrieval.SMCRedfishDeal;
import com.mycompany.smcredfish.services.retrieval.modal.RetrievalParams;
import com.mycompany.smcredfish.util.PluginUtil;
import com.supermicro.smcredfish4j.connect.client.SessionAuthClient;
import com.supermicro.smcredfish4j.data.accounts.Accounts;
import com.supermicro.smcredfish4j.data.accounts.AccountsRoot;
import com.supermicro.smcredfish4j.data.list.AccountsList;
import com.supermicro.smcredfish4j.entry.AccountServiceEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountRetrieval extends SMCRedfishDeal {
	
    private static final String keyAccounts = "keyAccounts";
    private static final String keyAccountSize = "keyAccountSize";

    public AccountRetrieval(RetrievalParams params) {
        super(params);
    }
    
    @Override
    protected Map<String,Object> getData(SessionAuthClient client, String odataId) throws Exception{
    	Map<String,Object> propsMap = new HashMap<>();

        AccountServiceEntry accountService = new AccountServiceEntry(client);
        accountService.link();
        AccountsRoot accountsRoot = accountService.getAccountsRoot();
        accountsRoot.link();
        AccountsList accountsList = accountsRoot.getAccountsList();
        accountsList.initialize();
        // The count is stored as the list size, an Integer, while the rows are stored as one
        // string.
        propsMap.put(keyAccountSize, accountsList.size());
        // Every row has exactly four fields in this fixed order, so consumers read them by
        // position.
        List<List<String>> accountsData = new ArrayList<List<String>>(); // username, role, enable, lock
        for(int i = 0; i < accountsList.size(); i++){
        	List<String> list = new ArrayList<String>();
        	Accounts account = accountsList.get(i);
        	list.add(account.getUsername());
        	list.add(account.getRole().getId());
        	// Flags go through transferBoolean, the same encoding EchoServiceImpl uses for
        	// privilege answers.
        	list.add(PluginUtil.transferBoolean(account.isEnabled()));
        	list.add(PluginUtil.transferBoolean(account.isLocked()));        	
        	accountsData.add(list);
        }
        propsMap.put(keyAccounts, PluginUtil.stringAll(accountsData));
        return propsMap;
    }

}
