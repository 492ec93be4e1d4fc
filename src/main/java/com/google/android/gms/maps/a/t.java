/*
 * Receives Binder transactions for the street view panorama delegate interface and turns each one
 * into a call on the abstract methods that a subclass supplies, then writes the outcome into the
 * reply parcel. The static a turns an IBinder into an s. It uses the local object when one is
 * found and otherwise builds a u around the binder. Each case from 1 to 20 checks the interface
 * token, reads its arguments in a fixed order, calls one method and writes the no-exception marker
 * before any return value. The sending side must write and read its fields in exactly this order.
 */
package com.google.android.gms.maps.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public abstract class t extends Binder implements s
{
    /**
     * Returns null for a null binder. queryLocalInterface gives a non-null object only when the
     * binder lives in this process, so a same-process caller gets the implementation directly with
     * no parceling. A remote binder, or a local one whose interface is not an s, is wrapped in a
     * new u.
     */
    public static s a(IBinder binder)
    {
        s delegate;
        if (binder == null)
        {
            delegate = null;
        } else
        {
            IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            if (iinterface != null && (iinterface instanceof s))
                delegate = (s)iinterface;
            else
                delegate = new u(binder);
        }
        return delegate;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        // flag stays true for every handled code. Only the default branch takes its value from
        // Binder.onTransact, which reports whether that code was recognised.
        boolean flag = true;
        switch (code)
        {
        default:
            flag = super.onTransact(code, data, reply, flags);
            break;

        // This value is Binder's interface transaction, which asks an object for its descriptor.
        // It replies with the descriptor string and, unlike the numbered cases, checks no token.
        case 1598968902: 
            reply.writeString("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            break;

        case 1:
            // enforceInterface throws SecurityException when the parcel's leading token differs
            // from this descriptor, so a caller of another interface never reaches the method.
            // Booleans cross the wire as ints, and any nonzero value reads as true.
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            a(data.readInt() != 0);
            reply.writeNoException();
            break;

        case 2:
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            b(data.readInt() != 0);
            reply.writeNoException();
            break;

        case 3:
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            c(data.readInt() != 0);
            reply.writeNoException();
            break;

        case 4:
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            d(data.readInt() != 0);
            reply.writeNoException();
            break;

        case 5:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            // Boolean results are written after the no-exception marker as 1 or 0, which matches
            // how cases 1 to 4 read their booleans.
            boolean result = a();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            break;
        }

        case 6:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            boolean result = b();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            break;
        }

        case 7:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            boolean result = c();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            break;
        }

        case 8:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            boolean result = d();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            break;
        }

        case 9:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            StreetViewPanoramaCamera camera;
            // Each parcelable argument is preceded by a presence int. 0 means null; any other
            // value means the object's fields follow and are read through CREATOR.a. The long is
            // read after the camera, so the caller must write it last.
            if (data.readInt() != 0)
                camera = StreetViewPanoramaCamera.CREATOR.a(data);
            else
                camera = null;
            a(camera, data.readLong());
            reply.writeNoException();
            break;
        }

        case 10:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            StreetViewPanoramaCamera camera = e();
            reply.writeNoException();
            // Parcelable results use the same encoding as arguments: 1 followed by the object's
            // fields, or a lone 0 for null. Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE,
            // which marks the object as a return value.
            if (camera != null)
            {
                reply.writeInt(1);
                camera.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            break;
        }

        case 11:
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            a(data.readString());
            reply.writeNoException();
            break;

        case 12:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            LatLng latLng;
            if (data.readInt() != 0)
                latLng = LatLng.CREATOR.a(data);
            else
                latLng = null;
            a(latLng);
            reply.writeNoException();
            break;
        }

        case 13:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            LatLng latLng;
            if (data.readInt() != 0)
                latLng = LatLng.CREATOR.a(data);
            else
                latLng = null;
            // The int comes after the LatLng's fields, so these two reads must follow the caller's
            // write order.
            a(latLng, data.readInt());
            reply.writeNoException();
            break;
        }

        case 14:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            StreetViewPanoramaLocation location = f();
            reply.writeNoException();
            if (location != null)
            {
                reply.writeInt(1);
                location.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            break;
        }

        case 15:
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            // Listener arguments arrive as strong binders. Cases 15, 16, 17 and 20 convert them
            // through cg.a, cd.a, cj.a and cm.a respectively, and the static type of each result
            // selects which overload of a is called.
            a(cg.a(data.readStrongBinder()));
            reply.writeNoException();
            break;

        case 16:
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            a(cd.a(data.readStrongBinder()));
            reply.writeNoException();
            break;

        case 17:
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            a(cj.a(data.readStrongBinder()));
            reply.writeNoException();
            break;

        case 18:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            // The argument is a binder converted by com.google.android.gms.b.e.a. The returned
            // orientation is encoded with the presence int, just like the other parcelable
            // results.
            StreetViewPanoramaOrientation orientation = a(com.google.android.gms.b.e.a(data.readStrongBinder()));
            reply.writeNoException();
            if (orientation != null)
            {
                reply.writeInt(1);
                orientation.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            break;
        }

        case 19:
        {
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            StreetViewPanoramaOrientation orientation;
            if (data.readInt() != 0)
                orientation = StreetViewPanoramaOrientation.CREATOR.a(data);
            else
                orientation = null;
            // The result goes back as the binder from asBinder, or as a null binder when the
            // method returns null.
            com.google.android.gms.b.d wrapper = a(orientation);
            reply.writeNoException();
            IBinder binder = null;
            if (wrapper != null)
                binder = wrapper.asBinder();
            reply.writeStrongBinder(binder);
            break;
        }

        case 20:
            data.enforceInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            a(cm.a(data.readStrongBinder()));
            reply.writeNoException();
            break;
        }
        return flag;
    }
}
