/*
 * Defines a Binder remote-call contract through which another process can manage data-plan
 * settings, alert rules, preferences, usage totals, shared-plan devices, zero-rated rules and
 * widget configs, and can register event listeners. A caller obtains an ISyncService from
 * asInterface: the service object itself in the same process, or a SyncServiceProxy that wraps a
 * remote IBinder. The proxy writes the interface token and the arguments into a Parcel and sends
 * it under a numbered transaction code. Stub.onTransact checks the token, reads the arguments back
 * in the same order, calls the abstract method the service implements and writes the result into
 * the reply. Both sides share only DESCRIPTOR, the transaction codes and the per-method field
 * order, so all three must match exactly.
 */
package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.List;

/**
 * Each method throws RemoteException because a proxy call can fail in transport, for example when
 * the hosting process has died. Nullable Parcelable arguments and results travel as an int
 * presence marker followed by the object's body.
 */
public interface ISyncService extends IInterface {

    /**
     * Server half of the contract: the service extends it and implements the interface methods,
     * and Binder delivers incoming transactions to onTransact. Remote calls arrive on Binder
     * threads, so implementations may be entered from several threads at once.
     */
    public abstract static class Stub extends Binder implements ISyncService {
        /**
         * Interface token written first by every proxy call and checked by enforceInterface on the
         * service side, which throws SecurityException on a mismatch. It is also the key under
         * which the constructor registers the local object, so changing it on only one side makes
         * every call fail.
         */
        private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.ISyncService";

        /**
         * The 53 codes below use each value from 1 to 53 (0x35) exactly once; some are written in
         * hex, so 0x15 here is 21. The code alone tells onTransact which method to run, so a
         * caller and a service that disagree on a number call the wrong method with misread
         * arguments. A new method should take 54 rather than reuse a value.
         */
        static final int TRANSACTION_acceptTermsOfService = 0x15;
        static final int TRANSACTION_acknowledgeDeviceRemoved = 0x35;
        static final int TRANSACTION_addAlertRuleToPlan = 8;
        static final int TRANSACTION_addWidgetConfig = 0x34;
        static final int TRANSACTION_cancelRequest = 0x13;
        static final int TRANSACTION_cancelRequests = 0x14;
        static final int TRANSACTION_checkDatabaseConnection = 1;
        static final int TRANSACTION_checkIfDataIsEnabled = 0x12;
        static final int TRANSACTION_createOrUpdateZeroRatedAppRule = 0x2e;
        static final int TRANSACTION_createOrUpdateZeroRatedTimeSlot = 0x31;
        static final int TRANSACTION_createZeroRatedTimeSlot = 0x30;
        static final int TRANSACTION_enableOrDisableAlerts = 11;
        static final int TRANSACTION_enableOrDisableNotifications = 12;
        static final int TRANSACTION_fetchActivePlan = 3;
        static final int TRANSACTION_fetchActiveSubscriber = 2;
        static final int TRANSACTION_fetchAlertRuleForPlanByName = 14;
        static final int TRANSACTION_fetchAlertRulesForPlan = 13;
        static final int TRANSACTION_fetchAllAppVersions = 0x2c;
        static final int TRANSACTION_fetchAllPlans = 4;
        static final int TRANSACTION_fetchAllSharedPlanDevices = 0x20;
        static final int TRANSACTION_fetchAppOpenCountsForUid = 0x27;
        static final int TRANSACTION_fetchEarliestLocationUsageDate = 0x2a;
        static final int TRANSACTION_fetchEarliestUsageDate = 0x29;
        static final int TRANSACTION_fetchPlanByType = 5;
        static final int TRANSACTION_fetchPreference = 0x10;
        static final int TRANSACTION_fetchSharedPlanAlertRuleForSharedPlanByName = 0x23;
        static final int TRANSACTION_fetchSharedPlanAlertRulesForSharedPlan = 0x22;
        static final int TRANSACTION_fetchSharedPlanConfigForPlanModeType = 0x1c;
        static final int TRANSACTION_fetchSharedPlanDevice = 30;
        static final int TRANSACTION_fetchTotalUsage = 0x2b;
        static final int TRANSACTION_fetchZeroRatedAppRulesForPlanConfig = 0x2d;
        static final int TRANSACTION_fetchZeroRatedTimeSlotsForPlanConfig = 0x2f;
        static final int TRANSACTION_forceUpdateWidgets = 0x26;
        static final int TRANSACTION_getIsSharedPlanActive = 0x25;
        static final int TRANSACTION_getReportingEnabled = 0x16;
        static final int TRANSACTION_isPhoneInRoamingOnly = 50;
        static final int TRANSACTION_registerEventListener = 26;
        static final int TRANSACTION_removeAlertRuleFromPlan = 9;
        static final int TRANSACTION_resetPlan = 7;
        static final int TRANSACTION_sendCheckInWithReason = 40;
        static final int TRANSACTION_setLocationMonitoringEnabled = 0x18;
        static final int TRANSACTION_setPersistentNotificationState = 0x19;
        static final int TRANSACTION_setReportingEnabled = 0x17;
        static final int TRANSACTION_unregisterEventListener = 27;
        static final int TRANSACTION_updateAlertRuleForPlan = 10;
        static final int TRANSACTION_updatePlan = 6;
        static final int TRANSACTION_updatePreference = 0x11;
        static final int TRANSACTION_updateSharedPlanAlertRuleForSharedPlan = 0x21;
        static final int TRANSACTION_updateSharedPlanAllocations = 0x33;
        static final int TRANSACTION_updateSharedPlanConfig = 0x1d;
        static final int TRANSACTION_updateSharedPlanDeviceAndUserDisplayName = 0x1f;
        static final int TRANSACTION_updateSharedPlanTriggeredAlert = 0x24;
        static final int TRANSACTION_updateTriggeredAlert = 15;

        /**
         * attachInterface stores this object under DESCRIPTOR, which lets queryLocalInterface in
         * asInterface find it and skip parceling for callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Example: a null binder yields null; a binder owned by a Stub in this process yields that
         * Stub cast to ISyncService; any other binder is wrapped in a new SyncServiceProxy on each
         * call, so two calls for one binder return two different proxy objects.
         */
        public static ISyncService asInterface(IBinder binder) {
            IInterface localInterface;
            if (binder == null) {
                localInterface = null;
            }
            else {
                localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // A proxy is also used when the local object is registered under this descriptor
                // but does not implement ISyncService, so the cast on the return line does not
                // fail for it.
                if (localInterface == null || !(localInterface instanceof ISyncService)) {
                    localInterface = new SyncServiceProxy(binder);
                }
            }
            return ((ISyncService)localInterface);
        }

        /**
         * The Stub is itself the Binder, so passing it to another call sends this object's
         * identity.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first calls enforceInterface, then reads the arguments in the order the
         * matching proxy method writes them, calls the implementation, and only then calls
         * writeNoException so that the proxy's readException finds a clean header before the
         * result. Booleans travel as int 1 or 0, and on read any nonzero int counts as true.
         * Nullable Parcelables use a 1 or 0 marker. If the implementation throws, writeNoException
         * is not reached and the exception is left to Binder's own transaction handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the default branch can change this; every code handled here reports true to
            // Binder.
            boolean handled = true;

            switch(code) {
                // Takes no arguments; the result goes back as int 1 for true and 0 for false.
                case TRANSACTION_checkDatabaseConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean checkDatabaseConnection = this.checkDatabaseConnection();
                    reply.writeNoException();
                    reply.writeInt(checkDatabaseConnection ? 1 : 0);
                    break;
                }
                case TRANSACTION_fetchActiveSubscriber: {
                    data.enforceInterface(DESCRIPTOR);

                    // A null result is sent as marker 0 with no body. Otherwise marker 1 is
                    // written, then the object with flag 1, Parcelable's
                    // PARCELABLE_WRITE_RETURN_VALUE, which tells the object it is being written as
                    // a return value.
                    MobileSubscriber subscriber = this.fetchActiveSubscriber();
                    reply.writeNoException();
                    if (subscriber != null) {
                        reply.writeInt(1);
                        subscriber.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_fetchActivePlan: {
                    data.enforceInterface(DESCRIPTOR);

                    PlanConfig plan = this.fetchActivePlan();
                    reply.writeNoException();
                    if (plan != null) {
                        reply.writeInt(1);
                        plan.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_fetchAllPlans: {
                    data.enforceInterface(DESCRIPTOR);

                    // writeTypedList writes a count and then each element; a null list is written
                    // as count -1, which the proxy's createTypedArrayList reads back as null,
                    // while an empty list arrives as an empty list.
                    List<PlanConfig> plans = this.fetchAllPlans();
                    reply.writeNoException();
                    reply.writeTypedList(plans);
                    break;
                }
                // The enum argument is Parcelable too, so it uses the same marker scheme: marker 0
                // passes null to the implementation, and marker 1 is followed by the enum's parcel
                // form.
                case TRANSACTION_fetchPlanByType: {
                    PlanModeTypeEnum type;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        type = PlanModeTypeEnum.CREATOR.createFromParcel(data);
                    }
                    else {
                        type = null;
                    }

                    List<PlanConfig> plans = this.fetchPlanByType(type);
                    reply.writeNoException();
                    reply.writeTypedList(plans);
                    break;
                }
                // The argument uses marker 1 followed by the plan body, or marker 0 for null; the
                // boolean result is written as 1 or 0.
                case TRANSACTION_updatePlan: {
                    PlanConfig plan;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        plan = PlanConfig.CREATOR.createFromParcel(data);
                    }
                    else {
                        plan = null;
                    }

                    boolean updatePlan = this.updatePlan(plan);
                    reply.writeNoException();
                    reply.writeInt(updatePlan ? 1 : 0);
                    break;
                }
                // Marker handling is used in both directions here: the incoming plan may be null
                // and so may the returned PlanConfig, each flagged by its own int.
                case TRANSACTION_resetPlan: {
                    PlanConfig plan;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        plan = PlanConfig.CREATOR.createFromParcel(data);
                    }
                    else {
                        plan = null;
                    }

                    PlanConfig resetPlan = this.resetPlan(plan);
                    reply.writeNoException();
                    if (resetPlan != null) {
                        reply.writeInt(1);
                        resetPlan.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    break;
                }
                // Same layout as the other single-rule updates: rule marker, optional body, then a
                // 1 or 0 result.
                case TRANSACTION_addAlertRuleToPlan: {
                    AlertRule rule;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        rule = AlertRule.CREATOR.createFromParcel(data);
                    }
                    else {
                        rule = null;
                    }

                    boolean addAlertRuleToPlan = this.addAlertRuleToPlan(rule);
                    reply.writeNoException();
                    reply.writeInt(addAlertRuleToPlan ? 1 : 0);
                    break;
                }
                // Reads the rule exactly like the add case; the two differ only in transaction
                // code and in the implementation method called.
                case TRANSACTION_removeAlertRuleFromPlan: {
                    AlertRule rule;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        rule = AlertRule.CREATOR.createFromParcel(data);
                    }
                    else {
                        rule = null;
                    }

                    boolean removeAlertRuleFromPlan = this.removeAlertRuleFromPlan(rule);
                    reply.writeNoException();
                    reply.writeInt(removeAlertRuleFromPlan ? 1 : 0);
                    break;
                }
                // Third rule case with the same layout; only the code (10) selects update rather
                // than add or remove.
                case TRANSACTION_updateAlertRuleForPlan: {
                    AlertRule rule;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        rule = AlertRule.CREATOR.createFromParcel(data);
                    }
                    else {
                        rule = null;
                    }

                    boolean updateAlertRuleForPlan = this.updateAlertRuleForPlan(rule);
                    reply.writeNoException();
                    reply.writeInt(updateAlertRuleForPlan ? 1 : 0);
                    break;
                }
                // The argument is the int read inline; 0 passes false, any other value passes
                // true, and the implementation's boolean result is then written back as 1 or 0.
                case TRANSACTION_enableOrDisableAlerts: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enableOrDisableAlerts = this.enableOrDisableAlerts(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(enableOrDisableAlerts ? 1 : 0);
                    break;
                }
                // Same single-flag layout as the alerts case, under code 12.
                case TRANSACTION_enableOrDisableNotifications: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enableOrDisableNotifications = this.enableOrDisableNotifications(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(enableOrDisableNotifications ? 1 : 0);
                    break;
                }
                // Reads an optional plan and replies with a typed list, which may be null (count
                // -1) or empty.
                case TRANSACTION_fetchAlertRulesForPlan: {
                    PlanConfig plan;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        plan = PlanConfig.CREATOR.createFromParcel(data);
                    }
                    else {
                        plan = null;
                    }

                    List<AlertRule> rules = this.fetchAlertRulesForPlan(plan);
                    reply.writeNoException();
                    reply.writeTypedList(rules);
                    break;
                }
                case TRANSACTION_fetchAlertRuleForPlanByName: {
                    PlanConfig plan;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        plan = PlanConfig.CREATOR.createFromParcel(data);
                    }
                    else {
                        plan = null;
                    }

                    // Java evaluates call arguments left to right, so the name string is read
                    // before the flag int, matching the proxy's write order of plan, name, flag.
                    // Reordering these reads would feed the name's bytes into the flag and
                    // misalign everything after it.
                    AlertRule rule = this.fetchAlertRuleForPlanByName(plan, data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    if (rule != null) {
                        reply.writeInt(1);
                        rule.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    break;
                }
                // Single optional TriggeredAlert in, boolean result out.
                case TRANSACTION_updateTriggeredAlert: {
                    TriggeredAlert alert;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        alert = TriggeredAlert.CREATOR.createFromParcel(data);
                    }
                    else {
                        alert = null;
                    }

                    boolean updateTriggeredAlert = this.updateTriggeredAlert(alert);
                    reply.writeNoException();
                    reply.writeInt(updateTriggeredAlert ? 1 : 0);
                    break;
                }
                case TRANSACTION_fetchPreference: {
                    data.enforceInterface(DESCRIPTOR);
                    // The first string read is the preference key and the second the value the
                    // proxy sent as default; the reply string may be null, and writeString and
                    // readString carry null through.
                    String preferenceValue = this.fetchPreference(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(preferenceValue);
                    break;
                }
                case TRANSACTION_updatePreference: {
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings in the same order as the proxy writes them, key first and then
                    // value; the result is a boolean int.
                    boolean updatePreference = this.updatePreference(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(updatePreference ? 1 : 0);
                    break;
                }
                case TRANSACTION_checkIfDataIsEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the result is a boolean int.
                    boolean checkIfDataIsEnabled = this.checkIfDataIsEnabled();
                    reply.writeNoException();
                    reply.writeInt(checkIfDataIsEnabled ? 1 : 0);
                    break;
                }
                case TRANSACTION_cancelRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    // One string id in and a boolean int out; a null id is carried as null by the
                    // string read.
                    boolean cancelRequest = this.cancelRequest(data.readString());
                    reply.writeNoException();
                    reply.writeInt(cancelRequest ? 1 : 0);
                    break;
                }
                case TRANSACTION_cancelRequests: {
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArrayList reads what writeStringList wrote, so a null list
                    // arrives as null and an empty list as an empty list.
                    boolean cancelRequests = this.cancelRequests(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeInt(cancelRequests ? 1 : 0);
                    break;
                }
                case TRANSACTION_acceptTermsOfService: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void method: the reply carries only the exception header, which the proxy
                    // still reads so that service-side exceptions reach the caller.
                    this.acceptTermsOfService(data.readInt() != 0 ? true : false);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getReportingEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the result is a boolean int.
                    boolean getReportingEnabled = this.getReportingEnabled();
                    reply.writeNoException();
                    reply.writeInt(getReportingEnabled ? 1 : 0);
                    break;
                }
                case TRANSACTION_setReportingEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void setter with one flag; the reply holds only the exception header.
                    this.setReportingEnabled(data.readInt() != 0 ? true : false);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_setLocationMonitoringEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void setter with one flag, same layout as the reporting setter but under
                    // code 24.
                    this.setLocationMonitoringEnabled(data.readInt() != 0 ? true : false);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_setPersistentNotificationState: {
                    PersistentNotificationComponentEnum component;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        component = PersistentNotificationComponentEnum.CREATOR.createFromParcel(data);
                    }
                    else {
                        component = null;
                    }

                    // The component is parsed first and the flag int is read afterwards in the
                    // argument list, matching the proxy's order of component marker, body, then
                    // flag.
                    this.setPersistentNotificationState(component, data.readInt() != 0 ? true : false);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_registerEventListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the caller's listener binder, and
                    // IEngineEventListener.Stub.asInterface turns it back into a listener the
                    // implementation can call.
                    this.registerEventListener(IEngineEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_unregisterEventListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the listener binder exactly as registration does; only the code and
                    // the implementation method differ.
                    this.unregisterEventListener(IEngineEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_fetchSharedPlanConfigForPlanModeType: {
                    PlanModeTypeEnum modeType;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        modeType = PlanModeTypeEnum.CREATOR.createFromParcel(data);
                    }
                    else {
                        modeType = null;
                    }
                    // Optional mode type in, optional shared-plan config out, each preceded by its
                    // own marker.
                    SharedPlanPlanConfig sharedPlanConfig = this.fetchSharedPlanConfigForPlanModeType(modeType);
                    reply.writeNoException();
                    if (sharedPlanConfig != null) {
                        reply.writeInt(1);
                        sharedPlanConfig.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_updateSharedPlanConfig: {
                    SharedPlanPlanConfig sharedPlanConfig;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        sharedPlanConfig = SharedPlanPlanConfig.CREATOR.createFromParcel(data);
                    }
                    else {
                        sharedPlanConfig = null;
                    }
                    // Optional shared-plan config in, boolean int out.
                    boolean updated = this.updateSharedPlanConfig(sharedPlanConfig);
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    break;
                }
                case TRANSACTION_fetchSharedPlanDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; an absent device is reported as marker 0 with no body.
                    SharedPlanDevice device = this.fetchSharedPlanDevice();
                    reply.writeNoException();
                    if (device != null) {
                        reply.writeInt(1);
                        device.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_updateSharedPlanDeviceAndUserDisplayName: {
                    data.enforceInterface(DESCRIPTOR);
                    // One string in, which may be null, and a boolean int out.
                    boolean updated = this.updateSharedPlanDeviceAndUserDisplayName(data.readString());
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    break;
                }
                case TRANSACTION_fetchAllSharedPlanDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the reply is a typed list written as count -1 when the
                    // implementation returns null.
                    List<SharedPlanDevice> devices = this.fetchAllSharedPlanDevices();
                    reply.writeNoException();
                    reply.writeTypedList(devices);
                    break;
                }
                case TRANSACTION_updateSharedPlanAlertRuleForSharedPlan: {
                    data.enforceInterface(DESCRIPTOR);

                    // The local is declared after enforceInterface here, but the read order is
                    // unchanged: marker, then optional body.
                    SharedPlanAlertRule alertRule;
                    if (data.readInt() != 0) {
                        alertRule = SharedPlanAlertRule.CREATOR.createFromParcel(data);
                    }
                    else {
                        alertRule = null;
                    }
                    boolean updated = this.updateSharedPlanAlertRuleForSharedPlan(alertRule);
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    break;
                }
                case TRANSACTION_fetchSharedPlanAlertRulesForSharedPlan: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanPlanConfig sharedPlanConfig;
                    if (data.readInt() != 0) {
                        sharedPlanConfig = SharedPlanPlanConfig.CREATOR.createFromParcel(data);
                    }
                    else {
                        sharedPlanConfig = null;
                    }
                    // Optional shared-plan config in, typed list of rules out.
                    List<SharedPlanAlertRule> alertRules = this.fetchSharedPlanAlertRulesForSharedPlan(sharedPlanConfig);
                    reply.writeNoException();
                    reply.writeTypedList(alertRules);
                    break;
                }
                case TRANSACTION_fetchSharedPlanAlertRuleForSharedPlanByName: {
                    SharedPlanPlanConfig sharedPlanConfig;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        sharedPlanConfig = SharedPlanPlanConfig.CREATOR.createFromParcel(data);
                    }
                    else {
                        sharedPlanConfig = null;
                    }

                    // As in the non-shared lookup, the arguments are read left to right: config
                    // marker and body, then the name, then the flag.
                    SharedPlanAlertRule alertRule = this.fetchSharedPlanAlertRuleForSharedPlanByName(
                            sharedPlanConfig,
                            data.readString(),
                            data.readInt() != 0);
                    reply.writeNoException();
                    if (alertRule != null) {
                        reply.writeInt(1);
                        alertRule.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_updateSharedPlanTriggeredAlert: {
                    SharedPlanTriggeredAlert triggeredAlert;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        triggeredAlert = SharedPlanTriggeredAlert.CREATOR.createFromParcel(data);
                    }
                    else {
                        triggeredAlert = null;
                    }

                    // Optional shared-plan triggered alert in, boolean int out.
                    boolean updated = this.updateSharedPlanTriggeredAlert(triggeredAlert);
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    break;
                }
                case TRANSACTION_getIsSharedPlanActive: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the result is a boolean int.
                    boolean getIsSharedPlanActive = this.getIsSharedPlanActive();
                    reply.writeNoException();
                    reply.writeInt(getIsSharedPlanActive ? 1 : 0);
                    break;
                }
                case TRANSACTION_forceUpdateWidgets: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void with no arguments; only the exception header is written.
                    this.forceUpdateWidgets();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_fetchAppOpenCountsForUid: {
                    data.enforceInterface(DESCRIPTOR);
                    // The three longs are read left to right into uid, start and end timestamps,
                    // matching the proxy's write order; the int count is written raw, not as a
                    // boolean.
                    int openCount = this.fetchAppOpenCountsForUid(data.readLong(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(openCount);
                    break;
                }
                case TRANSACTION_sendCheckInWithReason: {
                    CheckInReasonEnum reason;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        reason = CheckInReasonEnum.CREATOR.createFromParcel(data);
                    }
                    else {
                        reason = null;
                    }

                    this.sendCheckInWithReason(reason, data.readInt() != 0 ? true : false);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_fetchEarliestUsageDate: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList reads the count and each PlanConfig that writeTypedList
                    // produced; a count of -1 passes null. The result long is written unchanged.
                    long earliestDate = this.fetchEarliestUsageDate(data.createTypedArrayList(PlanConfig.CREATOR));
                    reply.writeNoException();
                    reply.writeLong(earliestDate);
                    break;
                }
                case TRANSACTION_fetchEarliestLocationUsageDate: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same list-in, long-out layout as the earliest usage date case, under code
                    // 42.
                    long earliestDate = this.fetchEarliestLocationUsageDate(data.createTypedArrayList(PlanConfig.CREATOR));
                    reply.writeNoException();
                    reply.writeLong(earliestDate);
                    break;
                }
                case TRANSACTION_fetchTotalUsage: {
                    UsageCategoryEnum category;
                    UsageFilterEnum filter;
                    data.enforceInterface(DESCRIPTOR);

                    // Reading into locals fixes the order start, stop, plan list, category marker
                    // and body, then filter marker and body. For example, with a null category and
                    // a non-null filter the stream after the list is int 0, int 1, then the filter
                    // body.
                    long startTimestamp = data.readLong();
                    long stopTimestamp = data.readLong();
                    List<PlanConfig> plans = data.createTypedArrayList(PlanConfig.CREATOR);

                    if (data.readInt() != 0) {
                        category = UsageCategoryEnum.CREATOR.createFromParcel(data);
                    }
                    else {
                        category = null;
                    }

                    if (data.readInt() != 0) {
                        filter = UsageFilterEnum.CREATOR.createFromParcel(data);
                    }
                    else {
                        filter = null;
                    }

                    long totalUsage = this.fetchTotalUsage(startTimestamp, stopTimestamp, plans, category, filter);
                    reply.writeNoException();
                    reply.writeLong(totalUsage);
                    break;
                }
                case TRANSACTION_fetchAllAppVersions: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; a typed list comes back, or count -1 for null.
                    List<AppVersion> appVersions = this.fetchAllAppVersions();
                    reply.writeNoException();
                    reply.writeTypedList(appVersions);
                    break;
                }
                case TRANSACTION_fetchZeroRatedAppRulesForPlanConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    // The condition is evaluated first, so the marker int is consumed before any
                    // PlanConfig body is parsed; marker 0 passes null.
                    List<ZeroRatedAppRule> rules = this.fetchZeroRatedAppRulesForPlanConfig(
                                data.readInt() == 0 ? null : PlanConfig.CREATOR.createFromParcel(data));
                    reply.writeNoException();
                    reply.writeTypedList(rules);
                    break;
                }
                case TRANSACTION_createOrUpdateZeroRatedAppRule: {
                    ZeroRatedAppRule rule;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        rule = ZeroRatedAppRule.CREATOR.createFromParcel(data);
                    }
                    else {
                        rule = null;
                    }

                    // The flag int follows the rule body and is read only after the rule has been
                    // parsed.
                    boolean updated = this.createOrUpdateZeroRatedAppRule(rule, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    break;
                }
                case TRANSACTION_fetchZeroRatedTimeSlotsForPlanConfig: {
                    PlanConfig plan;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        plan = PlanConfig.CREATOR.createFromParcel(data);
                    }
                    else {
                        plan = null;
                    }
                    // Optional plan in, typed list of time slots out.
                    List<ZeroRatedTimeSlot> timeSlots = this.fetchZeroRatedTimeSlotsForPlanConfig(plan);
                    reply.writeNoException();
                    reply.writeTypedList(timeSlots);
                    break;
                }
                case TRANSACTION_createZeroRatedTimeSlot: {
                    ZeroRatedTimeSlot timeSlot;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        timeSlot = ZeroRatedTimeSlot.CREATOR.createFromParcel(data);
                    }
                    else {
                        timeSlot = null;
                    }
                    // Optional time slot in; the implementation's int result is written raw and
                    // returned unchanged by the proxy.
                    int result = this.createZeroRatedTimeSlot(timeSlot);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_createOrUpdateZeroRatedTimeSlot: {
                    ZeroRatedTimeSlot timeSlot;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        timeSlot = ZeroRatedTimeSlot.CREATOR.createFromParcel(data);
                    }
                    else {
                        timeSlot = null;
                    }

                    // Time slot marker and body first, then the flag, matching the proxy's write
                    // order.
                    boolean updated = this.createOrUpdateZeroRatedTimeSlot(timeSlot, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    break;
                }
                case TRANSACTION_isPhoneInRoamingOnly: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the result is a boolean int.
                    boolean isPhoneInRoamingOnly = this.isPhoneInRoamingOnly();
                    reply.writeNoException();
                    reply.writeInt(isPhoneInRoamingOnly ? 1 : 0);
                    break;
                }
                case TRANSACTION_updateSharedPlanAllocations: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two longs are read left to right into the two parameters in the order
                    // the proxy writes them.
                    boolean updated = this.updateSharedPlanAllocations(data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    break;
                }
                case TRANSACTION_addWidgetConfig: {
                    WidgetConfig widgetConfig;
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        widgetConfig = WidgetConfig.CREATOR.createFromParcel(data);
                    }
                    else {
                        widgetConfig = null;
                    }
                    // Optional widget config in, boolean int out.
                    boolean addWidgetConfig = this.addWidgetConfig(widgetConfig);
                    reply.writeNoException();
                    reply.writeInt(addWidgetConfig ? 1 : 0);
                    break;
                }
                case TRANSACTION_acknowledgeDeviceRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void with no arguments; only the exception header is written.
                    this.acknowledgeDeviceRemoved();
                    reply.writeNoException();
                    break;
                }
                // Binder's interface-descriptor query carries no token, so this case answers with
                // DESCRIPTOR without calling enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }

                default: {
                    // Binder.onTransact handles the framework's own codes and reports false for
                    // any code it does not know.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return handled;
        }


        /**
         * Client half of the contract. Each method obtains two pooled Parcels, writes the token
         * and then the arguments, and calls transact with flags 0, which blocks until the service
         * replies. readException then rethrows any exception the service wrote into the reply, and
         * the result is read. The finally block recycles both Parcels on every path, including
         * thrown exceptions; results built from the reply are new objects, so recycling after
         * reading them is fine.
         */
        private static final class SyncServiceProxy implements ISyncService {
            /**
             * The service's binder, set once by the constructor; every call and asBinder go
             * through it.
             */
            private IBinder mRemote;

            SyncServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final void acceptTermsOfService(boolean accepted) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is sent as 1 or 0; the stub treats any nonzero value as true.
                    data.writeInt((accepted ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_acceptTermsOfService, data, reply, 0);
                    // Needed even for void methods: without it, an exception raised by the service
                    // would go unreported.
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void acknowledgeDeviceRemoved() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_acknowledgeDeviceRemoved, data, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean addAlertRuleToPlan(AlertRule rule)
                    throws RemoteException {
                // Starts true and is cleared only when the reply int is 0, so any nonzero reply
                // means true. The methods that start false and set true on nonzero give the same
                // mapping.
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a null rule writes just int 0 and the stub passes null on; a
                    // non-null rule writes int 1 and then its fields. Flag 0 here means the object
                    // is written as an argument, not as a return value.
                    if (rule != null) {
                        data.writeInt(1);
                        rule.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_addAlertRuleToPlan, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean addWidgetConfig(WidgetConfig config) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_addWidgetConfig, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean cancelRequest(String requestId) throws RemoteException {
                boolean return_value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(requestId);
                    this.mRemote.transact(TRANSACTION_cancelRequest, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return_value = true;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean cancelRequests(List<String> requestIds) throws RemoteException {
                boolean return_value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList writes a count and then each string; a null list becomes
                    // count -1 and arrives as null on the service side.
                    data.writeStringList(requestIds);
                    this.mRemote.transact(TRANSACTION_cancelRequests, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return_value = true;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean checkDatabaseConnection() throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_checkDatabaseConnection, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean checkIfDataIsEnabled() throws RemoteException {
                boolean return_value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_checkIfDataIsEnabled, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return_value = true;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean enableOrDisableAlerts(boolean doEnable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(doEnable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_enableOrDisableAlerts, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean enableOrDisableNotifications(boolean doEnable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(doEnable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_enableOrDisableNotifications, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int createZeroRatedTimeSlot(ZeroRatedTimeSlot timeSlot) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (timeSlot != null) {
                        data.writeInt(1);
                        timeSlot.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_createZeroRatedTimeSlot, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean createOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot timeSlot, boolean setReporting) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (timeSlot != null) {
                        data.writeInt(1);
                        timeSlot.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt((setReporting ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_createOrUpdateZeroRatedTimeSlot, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean createOrUpdateZeroRatedAppRule(ZeroRatedAppRule rule, boolean exists) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (rule != null) {
                        data.writeInt(1);
                        rule.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt((exists ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_createOrUpdateZeroRatedAppRule, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int fetchAppOpenCountsForUid(long uid, long fromTimestamp, long toTimestamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(uid);
                    data.writeLong(fromTimestamp);
                    data.writeLong(toTimestamp);
                    this.mRemote.transact(TRANSACTION_fetchAppOpenCountsForUid, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<AppVersion> fetchAllAppVersions() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_fetchAllAppVersions, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(AppVersion.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<SharedPlanDevice> fetchAllSharedPlanDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_fetchAllSharedPlanDevices, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(SharedPlanDevice.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final MobileSubscriber fetchActiveSubscriber() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_fetchActiveSubscriber, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return MobileSubscriber.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<ZeroRatedAppRule> fetchZeroRatedAppRulesForPlanConfig(PlanConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_fetchZeroRatedAppRulesForPlanConfig, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(ZeroRatedAppRule.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<ZeroRatedTimeSlot> fetchZeroRatedTimeSlotsForPlanConfig(PlanConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_fetchZeroRatedTimeSlotsForPlanConfig, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(ZeroRatedTimeSlot.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final AlertRule fetchAlertRuleForPlanByName(PlanConfig config, String alertName, boolean nonSubscriberPlan) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(alertName);
                    data.writeInt((nonSubscriberPlan ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_fetchAlertRuleForPlanByName, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return AlertRule.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<AlertRule> fetchAlertRulesForPlan(PlanConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_fetchAlertRulesForPlan, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(AlertRule.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig config, String alertName, boolean setReporting) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(alertName);
                    data.writeInt((setReporting ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_fetchSharedPlanAlertRuleForSharedPlanByName, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return SharedPlanAlertRule.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_fetchSharedPlanAlertRulesForSharedPlan, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(SharedPlanAlertRule.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_fetchSharedPlanConfigForPlanModeType, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return SharedPlanPlanConfig.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final SharedPlanDevice fetchSharedPlanDevice() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_fetchSharedPlanDevice, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return SharedPlanDevice.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final long fetchEarliestLocationUsageDate(List<PlanConfig> plans) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(plans);
                    this.mRemote.transact(TRANSACTION_fetchEarliestLocationUsageDate, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final long fetchEarliestUsageDate(List<PlanConfig> plans) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(plans);
                    this.mRemote.transact(TRANSACTION_fetchEarliestUsageDate, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final PlanConfig fetchActivePlan() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_fetchActivePlan, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return PlanConfig.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<PlanConfig> fetchAllPlans() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_fetchAllPlans, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(PlanConfig.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<PlanConfig> fetchPlanByType(PlanModeTypeEnum type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (type != null) {
                        data.writeInt(1);
                        type.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_fetchPlanByType, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(PlanConfig.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String fetchPreference(String preference, String defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(preference);
                    data.writeString(defaultValue);
                    this.mRemote.transact(TRANSACTION_fetchPreference, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final long fetchTotalUsage(long startTimestamp, long stopTimestamp, List<PlanConfig> plans, UsageCategoryEnum category, UsageFilterEnum filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(startTimestamp);
                    data.writeLong(stopTimestamp);
                    data.writeTypedList(plans);
                    if (category != null) {
                        data.writeInt(1);
                        category.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (filter != null) {
                        data.writeInt(1);
                        filter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_fetchTotalUsage, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void forceUpdateWidgets() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_forceUpdateWidgets, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean getIsSharedPlanActive() throws RemoteException {
                boolean return_value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getIsSharedPlanActive, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return_value = true;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean getReportingEnabled() throws RemoteException {
                boolean return_value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getReportingEnabled, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return_value = true;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isPhoneInRoamingOnly() throws RemoteException {
                boolean return_value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isPhoneInRoamingOnly, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return_value = true;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void registerEventListener(IEngineEventListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder binder = null;
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (listener != null) {
                        binder = listener.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    this.mRemote.transact(TRANSACTION_registerEventListener, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean removeAlertRuleFromPlan(AlertRule rule) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (rule != null) {
                        data.writeInt(1);
                        rule.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_removeAlertRuleFromPlan, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final PlanConfig resetPlan(PlanConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_resetPlan, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return PlanConfig.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void sendCheckInWithReason(CheckInReasonEnum reason, boolean forceCheckIn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (reason != null) {
                        data.writeInt(1);
                        reason.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt((forceCheckIn ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_sendCheckInWithReason, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setLocationMonitoringEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt((enabled ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_setLocationMonitoringEnabled, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setPersistentNotificationState(PersistentNotificationComponentEnum component, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt((enabled ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_setPersistentNotificationState, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setReportingEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt((enabled ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_setReportingEnabled, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void unregisterEventListener(IEngineEventListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder binder = null;
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (listener != null) {
                        binder = listener.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    this.mRemote.transact(TRANSACTION_unregisterEventListener, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updateAlertRuleForPlan(AlertRule rule) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (rule != null) {
                        data.writeInt(1);
                        rule.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_updateAlertRuleForPlan, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updatePlan(PlanConfig plan) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (plan != null) {
                        data.writeInt(1);
                        plan.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_updatePlan, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updatePreference(String preference, String value) throws RemoteException {
                boolean return_value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(preference);
                    data.writeString(value);
                    this.mRemote.transact(TRANSACTION_updatePreference, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return_value = true;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule alertRule) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (alertRule != null) {
                        data.writeInt(1);
                        alertRule.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_updateSharedPlanAlertRuleForSharedPlan, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updateSharedPlanAllocations(long monthlyQuota, long maxLimit) throws RemoteException {
                boolean return_value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(monthlyQuota);
                    data.writeLong(maxLimit);
                    this.mRemote.transact(TRANSACTION_updateSharedPlanAllocations, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return_value = true;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updateSharedPlanConfig(SharedPlanPlanConfig config) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_updateSharedPlanConfig, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updateSharedPlanDeviceAndUserDisplayName(String displayName) throws RemoteException {
                boolean return_value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(displayName);
                    this.mRemote.transact(TRANSACTION_updateSharedPlanDeviceAndUserDisplayName, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return_value = true;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (triggeredAlert != null) {
                        data.writeInt(1);
                        triggeredAlert.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_updateSharedPlanTriggeredAlert, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean updateTriggeredAlert(TriggeredAlert triggeredAlert) throws RemoteException {
                boolean return_value = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (triggeredAlert != null) {
                        data.writeInt(1);
                        triggeredAlert.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_updateTriggeredAlert, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        return_value = false;
                    }
                    return return_value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Code 21; one flag in, nothing returned.
     */
    void acceptTermsOfService(boolean accepted) throws RemoteException;

    /**
     * Code 53; no arguments and nothing returned.
     */
    void acknowledgeDeviceRemoved() throws RemoteException;

    /**
     * Code 8; the rule may be null when passed through a proxy, and the result comes back as a
     * boolean int.
     */
    boolean addAlertRuleToPlan(AlertRule rule) throws RemoteException;

    /**
     * Code 52; the config may be null across the proxy.
     */
    boolean addWidgetConfig(WidgetConfig config) throws RemoteException;

    /**
     * Code 19; one string id, possibly null.
     */
    boolean cancelRequest(String requestId) throws RemoteException;

    /**
     * Code 20; the list may be null or empty on arrival.
     */
    boolean cancelRequests(List<String> requestIds) throws RemoteException;

    /**
     * Code 1; no arguments, boolean result.
     */
    boolean checkDatabaseConnection() throws RemoteException;

    /**
     * Code 18; no arguments, boolean result.
     */
    boolean checkIfDataIsEnabled() throws RemoteException;

    /**
     * Code 48; the int result crosses the proxy unchanged.
     */
    int createZeroRatedTimeSlot(ZeroRatedTimeSlot timeSlot) throws RemoteException;

    /**
     * Code 46; rule marker and body, then the flag.
     */
    boolean createOrUpdateZeroRatedAppRule(ZeroRatedAppRule rule, boolean exists) throws RemoteException;

    /**
     * Code 49; time slot marker and body, then the flag.
     */
    boolean createOrUpdateZeroRatedTimeSlot(
            ZeroRatedTimeSlot timeSlot, boolean setReporting) throws RemoteException;

    /**
     * Code 11; one flag, boolean result.
     */
    boolean enableOrDisableAlerts(boolean doEnable) throws RemoteException;

    /**
     * Code 12; one flag, boolean result.
     */
    boolean enableOrDisableNotifications(boolean doEnable) throws RemoteException;

    /**
     * Code 39; three longs in parameter order, int result sent raw.
     */
    int fetchAppOpenCountsForUid(long uid, long fromTimestamp, long toTimestamp) throws RemoteException;

    /**
     * Code 44; no arguments, typed list result that may be null.
     */
    List<AppVersion> fetchAllAppVersions() throws RemoteException;

    /**
     * All devices of the shared plan group. A null list is carried as null.
     */
    List<SharedPlanDevice> fetchAllSharedPlanDevices() throws RemoteException;

    /**
     * Code 2; may return null, which the proxy reports as null.
     */
    MobileSubscriber fetchActiveSubscriber() throws RemoteException;

    /**
     * Code 45; the plan may be null; the result is a typed list.
     */
    List<ZeroRatedAppRule> fetchZeroRatedAppRulesForPlanConfig(
            PlanConfig config) throws RemoteException;

    /**
     * Code 47; the plan may be null; the result is a typed list.
     */
    List<ZeroRatedTimeSlot> fetchZeroRatedTimeSlotsForPlanConfig(
            PlanConfig config) throws RemoteException;

    /**
     * Code 14; plan, name and flag are parceled in that order; the result may be null.
     */
    AlertRule fetchAlertRuleForPlanByName(PlanConfig config, String alertName, boolean setReporting) throws RemoteException;

    /**
     * Code 13; the plan may be null; the result is a typed list.
     */
    List<AlertRule> fetchAlertRulesForPlan(PlanConfig config) throws RemoteException;

    /**
     * Code 35; config, name and flag in that order; the result may be null.
     */
    SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig config, String alertName, boolean setReporting) throws RemoteException;

    /**
     * Code 34; the config may be null; the result is a typed list.
     */
    List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig config) throws RemoteException;

    /**
     * Code 28; the argument is a mode type enum despite its name; the result may be null.
     */
    SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum config) throws RemoteException;

    /**
     * Code 30; no arguments; the result may be null.
     */
    SharedPlanDevice fetchSharedPlanDevice() throws RemoteException;

    /**
     * Code 42; the list is parceled with writeTypedList; the long result crosses unchanged.
     */
    long fetchEarliestLocationUsageDate(List<PlanConfig> plans) throws RemoteException;

    /**
     * Code 41; same wire layout as the location variant.
     */
    long fetchEarliestUsageDate(List<PlanConfig> plans) throws RemoteException;

    /**
     * Code 3; no arguments; the result may be null.
     */
    PlanConfig fetchActivePlan() throws RemoteException;

    /**
     * Code 4; no arguments; the result is a typed list, possibly null.
     */
    List<PlanConfig> fetchAllPlans() throws RemoteException;

    /**
     * Code 5; the type may be null; the result is a typed list.
     */
    List<PlanConfig> fetchPlanByType(PlanModeTypeEnum type) throws RemoteException;

    /**
     * Code 16; two strings in order, nullable string result.
     */
    String fetchPreference(String preference, String value) throws RemoteException;

    /**
     * Code 43; two longs, a typed list, then two optional enums, in that order.
     */
    long fetchTotalUsage(long startTimestamp, long stopTimestamp, List<PlanConfig> plans, UsageCategoryEnum category, UsageFilterEnum filter) throws RemoteException;

    /**
     * Code 38; no arguments and nothing returned.
     */
    void forceUpdateWidgets() throws RemoteException;

    /**
     * Code 37; no arguments, boolean result.
     */
    boolean getIsSharedPlanActive() throws RemoteException;

    /**
     * Code 22; no arguments, boolean result.
     */
    boolean getReportingEnabled() throws RemoteException;

    /**
     * Code 50; no arguments, boolean result.
     */
    boolean isPhoneInRoamingOnly() throws RemoteException;

    /**
     * Code 26; the listener crosses as a binder, not a parceled object.
     */
    void registerEventListener(IEngineEventListener listener) throws RemoteException;

    /**
     * Code 9; the rule may be null across the proxy.
     */
    boolean removeAlertRuleFromPlan(AlertRule rule) throws RemoteException;

    /**
     * Code 7; both the argument and the result may be null.
     */
    PlanConfig resetPlan(PlanConfig config) throws RemoteException;

    /**
     * Code 40; reason marker and body, then the flag.
     */
    void sendCheckInWithReason(CheckInReasonEnum reason, boolean forceCheckIn) throws RemoteException;

    /**
     * Code 24; one flag, nothing returned.
     */
    void setLocationMonitoringEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 25; component marker and body, then the flag.
     */
    void setPersistentNotificationState(PersistentNotificationComponentEnum component, boolean enabled) throws RemoteException;

    /**
     * Code 23; one flag, nothing returned.
     */
    void setReportingEnabled(boolean enabled) throws RemoteException;

    /**
     * Code 27; the listener crosses as a binder, as in registration.
     */
    void unregisterEventListener(IEngineEventListener listener) throws RemoteException;

    /**
     * Code 10; the rule may be null across the proxy.
     */
    boolean updateAlertRuleForPlan(AlertRule rule) throws RemoteException;

    /**
     * Code 6; the plan may be null across the proxy.
     */
    boolean updatePlan(PlanConfig plan) throws RemoteException;

    /**
     * Code 17; key then value, boolean result.
     */
    boolean updatePreference(String preference, String value) throws RemoteException;

    /**
     * Code 33; the rule may be null across the proxy.
     */
    boolean updateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule alertRule) throws RemoteException;

    /**
     * Code 51; two longs in parameter order, boolean result.
     */
    boolean updateSharedPlanAllocations(long monthlyQuota, long monthlyRollover) throws RemoteException;

    /**
     * Code 29; the config may be null across the proxy.
     */
    boolean updateSharedPlanConfig(SharedPlanPlanConfig config) throws RemoteException;

    /**
     * Code 31; one nullable string, boolean result.
     */
    boolean updateSharedPlanDeviceAndUserDisplayName(String displayName) throws RemoteException;

    /**
     * Code 36; the alert may be null across the proxy.
     */
    boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert) throws RemoteException;

    /**
     * Code 15; the alert may be null across the proxy.
     */
    boolean updateTriggeredAlert(TriggeredAlert triggeredAlert) throws RemoteException;
}
