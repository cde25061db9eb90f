/*
 * Contract for turning one transaction record into a map of display labels to value lists.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.TransactionDTO;

import java.util.List;
import java.util.Map;

public interface TransactionAssembler {

	Map<String, List<String>> assemble(TransactionDTO dto);
}
