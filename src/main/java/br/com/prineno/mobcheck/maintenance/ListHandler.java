/*
 * Callback that receives a whole list of items in one call.
 */
package br.com.prineno.mobcheck.maintenance;

import java.util.List;

public interface ListHandler<T> {

    void handle(List<T> list);

}
