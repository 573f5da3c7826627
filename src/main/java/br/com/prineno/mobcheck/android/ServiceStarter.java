/*
 * Starts the app's Android services by sending start intents through the held Context. Single
 * methods start one service each: the NFC transaction service and the four upload services. all
 * and allExceptLoggedUser send start commands for the whole set, and allExceptLoggedUser sends the
 * same list as all without LoggedUserService.
 */
package br.com.prineno.mobcheck.android;

import android.content.Context;
import android.content.Intent;

import br.com.prineno.mobcheck.category.CategoryService;
import br.com.prineno.mobcheck.configSystem.ConfigSystemService;
import br.com.prineno.mobcheck.equipment.EquipmentService;
import br.com.prineno.mobcheck.equipment.replace.EquipmentReplaceService;
import br.com.prineno.mobcheck.equipment.upload.EquipmentUploadService;
import br.com.prineno.mobcheck.inspection.attributeValue.InspectionAttributeService;
import br.com.prineno.mobcheck.inspection.customAnswer.CustomAnswerService;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionQuestionService;
import br.com.prineno.mobcheck.inspection.upload.InspectionUploadService;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeService;
import br.com.prineno.mobcheck.listPendingInspections.PendingInspectionService;
import br.com.prineno.mobcheck.loggedUser.LoggedUserService;
import br.com.prineno.mobcheck.maintenance.attributeValue.MaintenanceAttributeService;
import br.com.prineno.mobcheck.maintenance.partReplacement.MaintenancePartService;
import br.com.prineno.mobcheck.maintenance.questionAnswer.MaintenanceQuestionService;
import br.com.prineno.mobcheck.maintenance.upload.MaintenanceUploadService;
import br.com.prineno.mobcheck.nfcTransaction.NfcTransactionService;
import br.com.prineno.mobcheck.product.ProductService;
import br.com.prineno.mobcheck.serviceOrder.upload.ServiceOrderUploadService;
import br.com.prineno.mobcheck.user.UserService;

import lombok.Data;

/**
 * Lombok builds the of(Context) factory and accessors for the single final field. The Context is
 * kept for every later start call, so holding a ServiceStarter keeps that Context reachable.
 */
@Data(staticConstructor = "of")
public final class ServiceStarter {

  private final Context context;

  public void nfcTransaction() {
    // startService only delivers a start command and returns without waiting. The service does its
    // own work after that.
    context.startService(new Intent(context, NfcTransactionService.class));
  }

  public void maintenanceUpload() {
    context.startService(new Intent(context, MaintenanceUploadService.class));
  }

  public void inspectionUpload() {
    context.startService(new Intent(context, InspectionUploadService.class));
  }

  public void equipmentUpload() {
    context.startService(new Intent(context, EquipmentUploadService.class));
  }

  public void serviceOrderUpload() {
    context.startService(new Intent(context, ServiceOrderUploadService.class));
  }

  public void all() {
    // LoggedUserService gets its start command before any other service. Because startService does
    // not wait, this order does not mean it finishes first.
    context.startService(new Intent(context, LoggedUserService.class));
    allExceptLoggedUser();
  }

  /**
   * NfcTransactionService, EquipmentUploadService, InspectionUploadService,
   * MaintenanceUploadService and ServiceOrderUploadService can also be started alone through the
   * methods above. Here, each service is sent one start command per call.
   */
  public void allExceptLoggedUser() {
    // The order here is the order in which start commands are sent, not the order in which the
    // services finish. Each call returns without waiting for the service started before it.
    context.startService(new Intent(context, NfcTransactionService.class));
    // CategoryService, InspectionTypeService, ProductService, PendingInspectionService,
    // EquipmentService, InspectionQuestionService and UserService are also the seven that
    // AutoStartReceiver schedules hourly after boot.
    context.startService(new Intent(context, CategoryService.class));
    context.startService(new Intent(context, InspectionTypeService.class));
    context.startService(new Intent(context, ProductService.class));
    context.startService(new Intent(context, PendingInspectionService.class));
    context.startService(new Intent(context, EquipmentUploadService.class));
    context.startService(new Intent(context, EquipmentReplaceService.class));
    context.startService(new Intent(context, ServiceOrderUploadService.class));
    context.startService(new Intent(context, EquipmentService.class));
    context.startService(new Intent(context, InspectionUploadService.class));
    context.startService(new Intent(context, InspectionAttributeService.class));
    context.startService(new Intent(context, InspectionQuestionService.class));
    context.startService(new Intent(context, MaintenanceUploadService.class));
    context.startService(new Intent(context, MaintenanceAttributeService.class));
    context.startService(new Intent(context, MaintenanceQuestionService.class));
    context.startService(new Intent(context, MaintenancePartService.class));
    context.startService(new Intent(context, ConfigSystemService.class));
    context.startService(new Intent(context, CustomAnswerService.class));
    context.startService(new Intent(context, UserService.class));
  }
}
