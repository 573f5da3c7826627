/*
 * Restarts background work after the device boots. It starts the NFC transaction service at once,
 * asks Scheduler to plan that service's next run, and registers seven sync services with an hourly
 * IntervalScheduler. Any other broadcast action gets only the log line and no further work.
 */
package br.com.prineno.mobcheck.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.prineno.mobcheck.category.CategoryService;
import br.com.prineno.mobcheck.equipment.EquipmentService;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionQuestionService;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeService;
import br.com.prineno.mobcheck.listPendingInspections.PendingInspectionService;
import br.com.prineno.mobcheck.product.ProductService;
import br.com.prineno.mobcheck.schedule.IntervalScheduler;
import br.com.prineno.mobcheck.schedule.Scheduler;
import br.com.prineno.mobcheck.user.UserService;

public class AutoStartReceiver extends BroadcastReceiver {

  private static final String LOG_TAG = AutoStartReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i(LOG_TAG, "Received action: " + intent.getAction());

    if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      return;
    }

    // The service is started directly before scheduling, so a run happens now whatever time
    // Scheduler picks for the next one.
    ServiceStarter.of(context).nfcTransaction();
    Scheduler.of(context).scheduleNextNfcTransactionService();

    // One hourly scheduler instance serves all seven registrations below. None of the upload
    // services are scheduled here.
    IntervalScheduler intervalScheduler = IntervalScheduler.hour(context);

    intervalScheduler.schedule(CategoryService.class);
    intervalScheduler.schedule(InspectionTypeService.class);
    intervalScheduler.schedule(ProductService.class);
    intervalScheduler.schedule(PendingInspectionService.class);
    intervalScheduler.schedule(InspectionQuestionService.class);
    intervalScheduler.schedule(EquipmentService.class);
    intervalScheduler.schedule(UserService.class);
  }
}
