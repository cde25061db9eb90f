/*
 * Builds the same labelled map as the account assembler for an account transaction, but without
 * the Amount entry, so getAmount() is never read here.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.TransactionDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AccountNonFinAssembler implements TransactionAssembler {

	@Override
	public Map<String, List<String>> assemble(TransactionDTO transactionDTO) {
		// Five keys result: Reference No, Initiated By, Account Details, Description and Date,
		// each mapped to a one-element list.
		Map<String, List<String>> transactionDetails = new HashMap<String,List<String>>();

		List<String> referenceNo = new ArrayList<String>();
		referenceNo.add(transactionDTO.getTransactionId());
		transactionDetails.put("Reference No", referenceNo);

		List<String> initiatedBy = new ArrayList<String>();
		// The first name is read through getCreatedByDetails(); a null there throws
		// NullPointerException, as does a null from getAccountId() or getTaskDTO() below.
		initiatedBy.add(transactionDTO.getCreatedByDetails().getFirstName());
		transactionDetails.put("Initiated By", initiatedBy);

		List<String> accountDetails = new ArrayList<String>();
		accountDetails.add(transactionDTO.getAccountId().getDisplayValue());
		transactionDetails.put("Account Details", accountDetails);

		List<String> description = new ArrayList<String>();
		description.add(transactionDTO.getTaskDTO().getName());
		transactionDetails.put("Description", description);

		List<String> date = new ArrayList<String>();
		date.add(Helper.formatDateAndTime(transactionDTO.getCreationDate()));
		transactionDetails.put("Date", date);

		return transactionDetails;

	}
}
