/*
 * Stores and loads NfcTransaction rows in the table tb_nfc_transaction through one
 * MultiThreadSQLiteOpenHelper. with(context) builds the DAO over DefaultDBHelper. replaceAllWith
 * hands the whole collection to DbReplacer. list runs a single SELECT through DbLister and maps
 * each cursor row to an NfcTransaction by column index.
 */
package br.com.prineno.mobcheck.nfcTransaction;

import android.content.Context;

import br.com.prineno.mobcheck.database.DbCursor;
import br.com.prineno.mobcheck.database.DbLister;
import br.com.prineno.mobcheck.database.DbReplacer;
import br.com.prineno.mobcheck.database.DefaultDBHelper;

import com.d4rxh4wx.android.sqlite.MultiThreadSQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(staticName = "of")
@Deprecated
public class DeprecatedTransactionDAO {

  /**
   * Shared by the replacer and the lister, so writes and reads go through the same database.
   */
  private final MultiThreadSQLiteOpenHelper dbHelper;

  public static DeprecatedTransactionDAO with(
      Context context
  ) {

    return DeprecatedTransactionDAO.of(DefaultDBHelper.of(context));
  }

  public void replaceAllWith(Collection<NfcTransaction> transactions) {

    DbReplacer.of(dbHelper).replace("tb_nfc_transaction", transactions);
  }

  public List<NfcTransaction> list() {

    // The cursor indexes are positions in this SELECT list, not the order of the arguments to
    // NfcTransaction.of. For example, the two observation columns (16, 17) are passed right after
    // extra_code (8), expired (15) comes before company_id (14), and inspection_result (9) is
    // decoded with listBoolean. Reordering or adding columns means updating every index.
    return DbLister.of(dbHelper).list(
        "SELECT _id, tag_serial_number, transaction_type, transaction_date,"
            + " transaction_timezone_offset, product_id, user_id, extra_label,"
            + " extra_code, inspection_result, inspection_status, sync_date,"
            + " sync_server_id, equipment_due_date, company_id, expired,"
            + " inspection_observation, inspection_observation_after_invalid"
            + " FROM tb_nfc_transaction",
        null,
        (DbCursor cursor) -> NfcTransaction.of(
            cursor.getLongOrNull(0),
            cursor.getLongOrNull(1),
            cursor.getStringOrNull(2),
            cursor.getLongOrNull(3),
            cursor.getStringOrNull(4),
            cursor.getLongOrNull(5),
            cursor.getLongOrNull(6),
            cursor.getStringOrNull(7),
            cursor.getIntOrNull(8),
            cursor.getStringOrNull(16),
            cursor.getStringOrNull(17),
            cursor.listBoolean(9),
            cursor.getBoolean(10),
            cursor.getLongOrNull(11),
            cursor.getLongOrNull(12),
            cursor.getLongOrNull(13),
            cursor.getBoolean(15),
            cursor.getLongOrNull(14)
        )
    );
  }
}
