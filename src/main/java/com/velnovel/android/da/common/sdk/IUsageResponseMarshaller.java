/*
 * Declares a Binder interface with a single synchronous read call that carries a byte array in
 * both directions. Proxy sends the caller's buffer, blocks for the reply, then takes the int
 * result and copies the returned bytes back into the same array. Stub receives a copy of the
 * buffer, lets the implementation fill or change it, and writes back the result followed by the
 * buffer. The order of values in the reply must match on both sides.
 */
package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IUsageResponseMarshaller extends IInterface
{
  public abstract int read(byte[] buffer)
    throws RemoteException;

  public static abstract class Stub extends Binder implements IUsageResponseMarshaller
  {
    private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.IUsageResponseMarshaller";
    static final int TRANSACTION_read = 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IUsageResponseMarshaller asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && (localInterface instanceof IUsageResponseMarshaller))
        return (IUsageResponseMarshaller)localInterface;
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
      switch (code)
      {
      case TRANSACTION_read:
      {
        data.enforceInterface(DESCRIPTOR);
        // Creates a fresh array holding the sent bytes; changes made to it reach the caller only
        // through the reply.
        byte[] buffer = data.createByteArray();
        int result = read(buffer);
        // Writes the no-exception header that the Proxy's readException expects before the result.
        reply.writeNoException();
        reply.writeInt(result);
        // Written after the result, matching the Proxy's read order of int then array.
        reply.writeByteArray(buffer);
        return true;
      }
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static final class Proxy
      implements IUsageResponseMarshaller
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

      public final int read(byte[] buffer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velnovel.android.da.common.sdk.IUsageResponseMarshaller");
          data.writeByteArray(buffer);
          // Flags 0 makes this a blocking two-way call, so the caller waits until the Stub has
          // written the reply.
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows any exception the remote side wrote into the reply before reading the values.
          reply.readException();
          int result = reply.readInt();
          // Copies the returned bytes into the caller's own array; Parcel requires the returned
          // array to have that array's length and throws otherwise.
          reply.readByteArray(buffer);
          return result;
        }
        finally
        {
          // Both pooled parcels are recycled on every path, including when transact or a read
          // throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
