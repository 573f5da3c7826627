/*
 * Immutable, serializable holder for a list of SyncVo entries, built from JSON, as an empty
 * summary, or by merging two summaries.
 */
package br.com.prineno.mobcheck.transaction;

import br.com.prineno.mobcheck.utils.JsonUtil;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import lombok.Value;

@Value(staticConstructor = "of")
public class SyncSummaryVo implements Serializable {
    private static final long serialVersionUID = 751587499421983070L;
    private final List<SyncVo> syncVoList;

    public static SyncSummaryVo fromJsonString(String jsonString) {
        // A null string gives an empty summary rather than reaching the JSON parser.
        if (jsonString == null) return empty();
        return JsonUtil.fromJson(jsonString, SyncSummaryVo.class);
    }

    public static SyncSummaryVo empty() {
        return SyncSummaryVo.of(Collections.emptyList());
    }

    public boolean isEmpty() {
        return syncVoList.isEmpty();
    }

    public static SyncSummaryVo merge(SyncSummaryVo actualSync, SyncSummaryVo newSync) {
        // The result is a new list with the first summary's entries before the second's, so 2 and
        // 3 entries give 5; neither input list is changed.
        return SyncSummaryVo.of(Lists.newArrayList(Iterables.concat(actualSync.getSyncVoList(), newSync.getSyncVoList())));
    }
}
