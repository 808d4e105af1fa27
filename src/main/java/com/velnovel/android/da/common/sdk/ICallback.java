/*
 * Defines a Binder callback contract that carries the results of database, usage, alert, carrier
 * and shared-plan requests from one process to another. A holder of an IBinder wraps it with
 * Stub.asInterface and gets either the local Stub object itself or a RemoteProxy. The proxy writes
 * the interface token and the single argument into a Parcel and sends it under a numeric
 * transaction code. On the receiving side, Stub.onTransact checks the token, reads the argument
 * back in the same order and form, and calls the matching abstract method. Both ends must share
 * the same DESCRIPTOR and code table, and every proxied call is one-way, so nothing is returned to
 * the sender.
 */
package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;

import java.util.List;

/**
 * Each method carries exactly one value to the receiver, so each is declared to throw
 * RemoteException: a proxied call can fail in the Binder layer before the receiver ever runs.
 */
public interface ICallback extends IInterface {
    /**
     * The flag crosses the process boundary as an int, 1 for true and 0 for false, and any nonzero
     * value is read back as true.
     */
    void onCheckedDatabaseConnection(boolean mResult) throws RemoteException;

    void onExportedDatabase(ImportExportResponse response) throws RemoteException;

    void onFetchedAllTriggeredAlerts(List<TriggeredAlert> allTriggeredAlerts) throws RemoteException;

    void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> planTriggeredAlerts) throws RemoteException;

    void onFetchedCarrierDetails(List<Carrier> carriers) throws RemoteException;

    /**
     * The string is sent with writeString, so a null extract arrives as null rather than as an
     * empty string.
     */
    void onFetchedDatabaseExtract(String mDatabaseExtract) throws RemoteException;

    void onFetchedDebugPackage(String file) throws RemoteException;

    void onFetchedEarliestUsageDate(TimestampResponse response) throws RemoteException;

    void onFetchedRawUsage(UsageResponse response) throws RemoteException;

    void onFetchedTotalUsage(UsageResponse response) throws RemoteException;

    void onFetchedUsage(UsageResponse response) throws RemoteException;

    void onFetchedUsageInRegion(UsageResponse response) throws RemoteException;

    void onImportedDatabase(ImportExportResponse response) throws RemoteException;

    void onSharedPlanResponse(SharedPlanResponse response) throws RemoteException;

    /**
     * Subclasses implement the callback methods; the base class turns incoming transactions into
     * calls on them and lets same-process callers reach them with no parceling.
     */
    public abstract class Stub extends Binder implements ICallback {
        /**
         * The proxy and onTransact both look up these codes, so a value must match on both ends.
         * Renumbering one would route a call from a peer using the old table to a different
         * method, or to the default branch. The numbers follow a different order than the method
         * declarations.
         */
        static final int TRANSACTION_onCheckedDatabaseConnection = 1;
        static final int TRANSACTION_onFetchedAllTriggeredAlerts = 2;
        static final int TRANSACTION_onFetchedAllTriggeredAlertsForPlan = 3;
        static final int TRANSACTION_onFetchedRawUsage = 4;
        static final int TRANSACTION_onFetchedUsage = 5;
        static final int TRANSACTION_onFetchedUsageInRegion = 6;
        static final int TRANSACTION_onFetchedTotalUsage = 7;
        static final int TRANSACTION_onFetchedEarliestUsageDate = 8;
        static final int TRANSACTION_onFetchedDatabaseExtract = 9;
        static final int TRANSACTION_onFetchedDebugPackage = 10;
        static final int TRANSACTION_onExportedDatabase = 11;
        static final int TRANSACTION_onImportedDatabase = 12;
        static final int TRANSACTION_onSharedPlanResponse = 13;
        static final int TRANSACTION_onFetchedCarrierDetails = 14;
        /**
         * Serves both as the token written at the head of every parcel and as the key under which
         * the stub registers itself for local lookup.
         */
        private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.ICallback";

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface return it directly within the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when the binder lives in this
         * process, and otherwise a new RemoteProxy, so callers use one ICallback type either way.
         */
        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local interface of some other type, registered under the
            // same descriptor string, from being cast here; in that case the binder is treated as
            // remote and wrapped.
            if (((iin == null) || (!(iin instanceof ICallback))))
                return new RemoteProxy(obj);
            else
                return (ICallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query so a peer can check which interface
                // this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCheckedDatabaseConnection: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any argument
                    // is read, so a mismatched caller never reaches the callback.
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors the proxy, which writes 1 or 0; any nonzero int counts as true.
                    boolean _arg0 = (0 != data.readInt());
                    onCheckedDatabaseConnection(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedAllTriggeredAlerts: {
                    data.enforceInterface(DESCRIPTOR);
                    List<TriggeredAlert> _arg0;
                    // createTypedArrayList reads the element count written by writeTypedList, then
                    // rebuilds each element with the CREATOR. A null list is sent as count -1 and
                    // comes back here as null, while an empty list comes back empty.
                    _arg0 = data.createTypedArrayList(TriggeredAlert.CREATOR);
                    onFetchedAllTriggeredAlerts(_arg0);
                    return true;

                }
                case TRANSACTION_onFetchedAllTriggeredAlertsForPlan: {
                    data.enforceInterface(DESCRIPTOR);

                    List<TriggeredAlert> _arg0;
                    // Same list encoding as the all-alerts case; only the target method differs.
                    _arg0 = data.createTypedArrayList(TriggeredAlert.CREATOR);
                    onFetchedAllTriggeredAlertsForPlan(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedRawUsage: {
                    data.enforceInterface(DESCRIPTOR);
                    UsageResponse _arg0;
                    // The leading int is the presence flag the proxy writes before the object. For
                    // example, a proxy given a null response writes the token and then 0, so this
                    // branch passes null; given an object it writes 1 and then the object's
                    // fields.
                    if (0 != data.readInt()) {
                        _arg0 = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onFetchedRawUsage(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedUsage: {
                    data.enforceInterface(DESCRIPTOR);
                    UsageResponse _arg0;
                    if (0 != data.readInt()) {
                        // Same flag-then-object layout as the raw usage case; the reads must stay
                        // in this order or the fields shift.
                        _arg0 = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onFetchedUsage(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedUsageInRegion: {
                    data.enforceInterface(DESCRIPTOR);
                    UsageResponse _arg0;
                    if (0 != data.readInt()) {
                        // Same flag-then-object layout as the raw usage case; the reads must stay
                        // in this order or the fields shift.
                        _arg0 = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onFetchedUsageInRegion(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedTotalUsage: {
                    data.enforceInterface(DESCRIPTOR);
                    UsageResponse _arg0;
                    if (0 != data.readInt()) {
                        // Same flag-then-object layout as the raw usage case; the reads must stay
                        // in this order or the fields shift.
                        _arg0 = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onFetchedTotalUsage(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedEarliestUsageDate: {
                    data.enforceInterface(DESCRIPTOR);
                    TimestampResponse _arg0;
                    if (0 != data.readInt()) {
                        // Read with the TimestampResponse CREATOR, which must consume exactly what
                        // that class writes in writeToParcel.
                        _arg0 = TimestampResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onFetchedEarliestUsageDate(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedDatabaseExtract: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // readString returns null when the sender wrote a null string, so the callback
                    // must accept null.
                    _arg0 = data.readString();
                    onFetchedDatabaseExtract(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedDebugPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Same nullable string encoding as the database extract case.
                    _arg0 = data.readString();
                    onFetchedDebugPackage(_arg0);
                    return true;
                }
                case TRANSACTION_onExportedDatabase: {
                    data.enforceInterface(DESCRIPTOR);
                    ImportExportResponse _arg0;
                    if (0 != data.readInt()) {
                        // The import and export results share one response type and one encoding
                        // but arrive under separate codes, so the code alone tells which operation
                        // finished.
                        _arg0 = ImportExportResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onExportedDatabase(_arg0);
                    return true;
                }
                case TRANSACTION_onImportedDatabase: {
                    data.enforceInterface(DESCRIPTOR);
                    ImportExportResponse _arg0;
                    if (0 != data.readInt()) {
                        // Same flag-then-object layout as the export case, under its own
                        // transaction code.
                        _arg0 = ImportExportResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onImportedDatabase(_arg0);
                    return true;
                }
                case TRANSACTION_onSharedPlanResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanResponse _arg0;
                    if (0 != data.readInt()) {
                        // The presence flag is read before the object, matching what the proxy
                        // writes.
                        _arg0 = SharedPlanResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSharedPlanResponse(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedCarrierDetails: {
                    data.enforceInterface(DESCRIPTOR);
                    List<Carrier> _arg0;
                    // A null carrier list arrives as null, because writeTypedList encodes it as
                    // count -1.
                    _arg0 = data.createTypedArrayList(Carrier.CREATOR);
                    onFetchedCarrierDetails(_arg0);
                    return true;

                }
                default:
                    // Codes outside the table, including system codes other than the interface
                    // query, fall through to Binder's own handling, which reports whether they
                    // were consumed.
                    return super.onTransact(code, data, reply, flags);
            }

        }

        private static final class RemoteProxy implements ICallback {
            private IBinder binder;

            RemoteProxy(IBinder remote) {
                binder = remote;
            }

            @Override
            public final IBinder asBinder() {
                // Returns the wrapped remote binder so the proxy can be passed on or compared by
                // binder identity.
                return binder;
            }

            @Override
            public final void onCheckedDatabaseConnection(boolean mResult) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the boolean as 1 or 0, the form the receiving onTransact decodes.
                    _data.writeInt((mResult) ? 1 : 0);
                    // With a null reply and FLAG_ONEWAY, transact returns without waiting for the
                    // receiver to run, so receiver exceptions never reach here. It can still throw
                    // RemoteException, for example when the remote process is gone.
                    binder.transact(TRANSACTION_onCheckedDatabaseConnection, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws; the parcel must not be touched after this.
                    _data.recycle();
                }
            }


            @Override
            public final void onExportedDatabase(ImportExportResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag before the object so the reader knows whether to
                    // call the CREATOR. The two sides must keep the same order.
                    if (response != null) {
                        _data.writeInt(1);
                        // Passing 0 as the flags asks for a plain write of the object.
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_onExportedDatabase, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedAllTriggeredAlerts(List<TriggeredAlert> allTriggeredAlerts) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the element count and then each element, and writes -1
                    // for a null list, which the receiver reads back as null.
                    _data.writeTypedList(allTriggeredAlerts);
                    binder.transact(TRANSACTION_onFetchedAllTriggeredAlerts, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> planTriggeredAlerts) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded the same way as the all-alerts list, under the plan-specific code.
                    _data.writeTypedList(planTriggeredAlerts);
                    binder.transact(TRANSACTION_onFetchedAllTriggeredAlertsForPlan, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedDatabaseExtract(String mDatabaseExtract) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, which the receiver reads back as null.
                    _data.writeString(mDatabaseExtract);
                    binder.transact(TRANSACTION_onFetchedDatabaseExtract, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedDebugPackage(String file) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same nullable string encoding as the database extract callback.
                    _data.writeString(file);
                    binder.transact(TRANSACTION_onFetchedDebugPackage, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedEarliestUsageDate(TimestampResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag guards against calling writeToParcel on a null response.
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_onFetchedEarliestUsageDate, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedRawUsage(UsageResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 1 and then the object, or just flag 0, matching the four usage branches
                    // in onTransact.
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_onFetchedRawUsage, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedTotalUsage(UsageResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as the raw usage callback; only the transaction code differs.
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_onFetchedTotalUsage, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedUsage(UsageResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as the raw usage callback; only the transaction code differs.
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_onFetchedUsage, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedUsageInRegion(UsageResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as the raw usage callback; only the transaction code differs.
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_onFetchedUsageInRegion, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onImportedDatabase(ImportExportResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as onExportedDatabase; the receiver tells import from export
                    // only by the transaction code.
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_onImportedDatabase, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onSharedPlanResponse(SharedPlanResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag-then-object layout matches the shared plan branch in onTransact.
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_onSharedPlanResponse, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onFetchedCarrierDetails(List<Carrier> carriers) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null carrier list is sent as count -1 and reaches the receiver as null,
                    // not as an empty list.
                    _data.writeTypedList(carriers);
                    // Sent one-way like every other callback, so the caller does not wait for the
                    // receiver to handle the carrier list.
                    binder.transact(TRANSACTION_onFetchedCarrierDetails, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
