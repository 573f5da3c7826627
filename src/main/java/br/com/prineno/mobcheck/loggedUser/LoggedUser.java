/*
 * Immutable profile of the signed-in user, parsed from JSON, with a helper that subtracts the
 * enabled tag count from the tag limit.
 */
package br.com.prineno.mobcheck.loggedUser;

import br.com.prineno.mobcheck.utils.JsonUtil;
import lombok.Data;

@Data(staticConstructor = "of")
public final class LoggedUser {

    private final Long id;
    private final String name;
    private final String email;
    private final String phone;
    private final String occupation;
    private final Long companyId;
    private final String companyName;
    private final Integer tagsLimit;
    private final Integer tagsEnabled;

    public static LoggedUser fromJsonString(String jsonString) {
        return JsonUtil.fromJson(jsonString, LoggedUser.class);
    }

    /**
     * Both counts are unboxed, so neither may be null; a limit of 10 with 3 enabled gives 7.
     */
    public Integer calculateRemainingTags() {
        return tagsLimit - tagsEnabled;
    }

}
