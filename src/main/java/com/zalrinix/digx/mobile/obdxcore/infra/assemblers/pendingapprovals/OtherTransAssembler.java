/*
 * Maps a transaction to four labelled entries: reference number, description, initiator and date,
 * each a one-element list. It reads no amount, account or task fields.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.TransactionDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OtherTransAssembler implements TransactionAssembler {

	@Override
	public Map<String, List<String>> assemble(TransactionDTO transactionDTO) {
		Map<String, List<String>> transactionDetails = new HashMap<String,List<String>>();

		List<String> referenceNo = new ArrayList<String>();
		referenceNo.add(transactionDTO.getTransactionId());
		transactionDetails.put("Reference No", referenceNo);

		List<String> description = new ArrayList<String>();
		// Description comes from getDescription() directly, unlike the account and payment
		// assemblers, which use the task name; a null value is stored as the list's single
		// element.
		description.add(transactionDTO.getDescription());
		transactionDetails.put("Description", description);

		List<String> initiatedBy = new ArrayList<String>();
		initiatedBy.add(transactionDTO.getCreatedByDetails().getFirstName());
		transactionDetails.put("Initiated By", initiatedBy);

		List<String> date = new ArrayList<String>();
		date.add(Helper.formatDateAndTime(transactionDTO.getCreationDate()));
		transactionDetails.put("Date", date);

		return transactionDetails;
	}
}
