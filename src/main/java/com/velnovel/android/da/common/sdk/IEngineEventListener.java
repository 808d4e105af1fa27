/*
 * Declares a Binder callback interface that one process uses to tell another about engine events:
 * state, database readiness and migration progress, alerts, usage and configuration updates. The
 * nested Proxy is the sending side. It packs each call's arguments into a Parcel after the
 * interface token and sends it as a one-way transaction, so no reply or result comes back. Stub is
 * the receiving side. Its onTransact checks the token, reads the arguments back in the same order
 * and calls the matching abstract method, which a subclass implements. Parcelable arguments travel
 * behind an int flag so that null can be sent.
 */
package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;

public abstract interface IEngineEventListener extends IInterface
{
  public abstract void onAlertsTriggered()
    throws RemoteException;

  public abstract void onAppOpsModeChanged(AppOperationStates states)
    throws RemoteException;

  public abstract void onAutomationHelper(AutomationTaskEnum task)
    throws RemoteException;

  public abstract void onConfigurationChanged()
    throws RemoteException;

  public abstract void onDatabaseAvailable()
    throws RemoteException;

  public abstract void onDatabaseMigrationProgress(int progress)
    throws RemoteException;

  public abstract void onEngineStateChanged(boolean state)
    throws RemoteException;

  public abstract void onLocationSettingsChanged(boolean enabled)
    throws RemoteException;

  public abstract void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum responseCode)
    throws RemoteException;

  public abstract void onSharedPlanUsageUpdated(ServerResponseCodeEnum responseCode)
    throws RemoteException;

  public abstract void onUsageUpdated()
    throws RemoteException;

  /**
   * Receiving side: a subclass implements the callbacks, and an instance of it is handed to the
   * other process as an IBinder.
   */
  public static abstract class Stub extends Binder implements IEngineEventListener
  {
    /**
     * Must match the literal token that every Proxy method writes, or enforceInterface on the
     * receiving side throws SecurityException and the call is dropped.
     */
    private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.IEngineEventListener";
    /**
     * Each code must equal the literal number the Proxy passes to transact, for example 4 for
     * onAlertsTriggered; changing one side only would route calls to the wrong callback.
     */
    static final int TRANSACTION_onAlertsTriggered = 4;
    static final int TRANSACTION_onAppOpsModeChanged = 10;
    static final int TRANSACTION_onAutomationHelper = 11;
    static final int TRANSACTION_onConfigurationChanged = 6;
    static final int TRANSACTION_onDatabaseAvailable = 2;
    static final int TRANSACTION_onDatabaseMigrationProgress = 3;
    static final int TRANSACTION_onEngineStateChanged = 1;
    static final int TRANSACTION_onLocationSettingsChanged = 9;
    static final int TRANSACTION_onSharedPlanGroupDetailsUpdated = 8;
    static final int TRANSACTION_onSharedPlanUsageUpdated = 7;
    static final int TRANSACTION_onUsageUpdated = 5;

    public Stub()
    {
      // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
      // finds it.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. In the same process the Stub itself comes back, and calls on it
     * run directly without parceling. Otherwise the binder is wrapped in a Proxy.
     */
    public static IEngineEventListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && (localInterface instanceof IEngineEventListener))
        return (IEngineEventListener)localInterface;
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // The data parcel is read sequentially, so each case must read values in exactly the order
      // the matching Proxy method wrote them; codes not listed fall through to Binder's default
      // handling.
      switch (code)
      {
      case TRANSACTION_onEngineStateChanged:
        // Reads and checks the token first, because the token sits ahead of the arguments in the
        // parcel.
        data.enforceInterface(DESCRIPTOR);
        // Proxy writes 1 or 0; any nonzero int is taken as true.
        onEngineStateChanged(data.readInt() != 0);
        return true;
      case TRANSACTION_onDatabaseAvailable:
        data.enforceInterface(DESCRIPTOR);
        onDatabaseAvailable();
        return true;
      case TRANSACTION_onDatabaseMigrationProgress:
        data.enforceInterface(DESCRIPTOR);
        onDatabaseMigrationProgress(data.readInt());
        return true;
      case TRANSACTION_onAlertsTriggered:
        data.enforceInterface(DESCRIPTOR);
        onAlertsTriggered();
        return true;
      case TRANSACTION_onUsageUpdated:
        data.enforceInterface(DESCRIPTOR);
        onUsageUpdated();
        return true;
      case TRANSACTION_onConfigurationChanged:
        data.enforceInterface(DESCRIPTOR);
        onConfigurationChanged();
        return true;
      case TRANSACTION_onSharedPlanUsageUpdated:
        data.enforceInterface(DESCRIPTOR);
        // A leading 0 means the sender passed null and nothing more is read; any other value lets
        // the CREATOR read the object that follows.
        onSharedPlanUsageUpdated(data.readInt() != 0 ? ServerResponseCodeEnum.CREATOR.createFromParcel(data) : null);
        return true;
      case TRANSACTION_onSharedPlanGroupDetailsUpdated:
        data.enforceInterface(DESCRIPTOR);
        onSharedPlanGroupDetailsUpdated(data.readInt() != 0 ? ServerResponseCodeEnum.CREATOR.createFromParcel(data) : null);
        return true;
      case TRANSACTION_onLocationSettingsChanged:
        data.enforceInterface(DESCRIPTOR);
        onLocationSettingsChanged(data.readInt() != 0);
        return true;
      case TRANSACTION_onAppOpsModeChanged:
        data.enforceInterface(DESCRIPTOR);
        onAppOpsModeChanged(data.readInt() != 0 ? AppOperationStates.CREATOR.createFromParcel(data) : null);
        return true;
      case TRANSACTION_onAutomationHelper:
        data.enforceInterface(DESCRIPTOR);
        onAutomationHelper(data.readInt() != 0 ? AutomationTaskEnum.CREATOR.createFromParcel(data) : null);
        return true;
      // Answers the platform's descriptor query with DESCRIPTOR, without checking a token.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Sending side: wraps a remote binder, and every method obtains a pooled Parcel, writes the
     * token and arguments, transacts, and recycles the parcel in finally so it is returned even
     * when transact throws.
     */
    private static final class Proxy
      implements IEngineEventListener
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public final IBinder asBinder()
      {
        return this.mRemote;
      }

      public final void onAlertsTriggered()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting for the receiver
          // and passes no reply parcel; a dead remote can still surface as RemoteException.
          this.mRemote.transact(4, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onAppOpsModeChanged(AppOperationStates states)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          // Writes the presence flag the Stub expects: 1 followed by the object, or 0 alone for
          // null.
          if (states != null)
          {
            data.writeInt(1);
            // Flags 0 asks for a plain write with no return-value handling.
            states.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(10, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onAutomationHelper(AutomationTaskEnum task)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          if (task != null)
          {
            data.writeInt(1);
            task.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(11, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onConfigurationChanged()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          this.mRemote.transact(6, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onDatabaseAvailable()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          this.mRemote.transact(2, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onDatabaseMigrationProgress(int progress)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          // Sent as-is with no range check, so any int, including a negative one, reaches the
          // receiver unchanged.
          data.writeInt(progress);
          this.mRemote.transact(3, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onEngineStateChanged(boolean state)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          // Encodes true as 1 and false as 0, matching the nonzero test in onTransact.
          data.writeInt(state ? 1 : 0);
          this.mRemote.transact(1, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onLocationSettingsChanged(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          data.writeInt(enabled ? 1 : 0);
          this.mRemote.transact(9, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum responseCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          if (responseCode != null)
          {
            data.writeInt(1);
            responseCode.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(8, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onSharedPlanUsageUpdated(ServerResponseCodeEnum responseCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          if (responseCode != null)
          {
            data.writeInt(1);
            responseCode.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(7, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public final void onUsageUpdated()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IEngineEventListener");
          this.mRemote.transact(5, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
