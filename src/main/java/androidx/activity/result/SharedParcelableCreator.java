/*
 * Rebuilds many Parcelable classes from a Parcel, and makes typed arrays for them, using one
 * selector fixed at construction. Cases 0 to 11 hand the parcel to each class's own constructor.
 * Cases 12 to 28 share one pattern: take an end bound, read an int header per field, route on its
 * low 16 bits to a typed read, then pass the collected locals to the class constructor. The static
 * writeServiceRequest produces the tagged layout that case 22 consumes, so the two must change
 * together. Several cases read nested objects through other classes' CREATOR fields.
 */
package androidx.activity.result;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.v0_2;
import androidx.fragment.app.q0_2;
import androidx.fragment.app.w0_2;
import androidx.fragment.app.z0_2;
import androidx.recyclerview.widget.k1_2;
import androidx.recyclerview.widget.l1_2;
import androidx.recyclerview.widget.y_2;
import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

import info.AccountInfo;
import info.IntentInfo;
import info.ResultInfo;
import info.StringListInfo;
import app.kml.AccountRequest;
import app.kml.BinderRequest;
import app.kml.ConnectOptions;
import app.kml.FeatureConfig;
import app.kml.ItemList;
import app.kml.ResultBundle;
import app.kml.ServiceInfo;
import app.kml.ServiceRequest;
import parcel.UnknownParcelable;
import result.FeatureInfo;
import result.ResolutionResult;
import app.scroll.ScrollSavedState;
import db.spatial.meta.OctantUtil;

/** Parcelable creator shared by several classes; {@link #type} selects which class is read and allocated. */
public final class SharedParcelableCreator implements Parcelable.Creator {
    /**
     * Type selector fixed at construction. createFromParcel and newArray both switch on it with
     * the same numbering, 0 to 28, so a new type needs a case with the same number in both, or
     * instances and arrays would disagree.
     */
    public final int type;

    /**
     * There is no range check here. A value outside 0 to 28 is accepted and later yields
     * UnknownParcelable instances and arrays.
     */
    public SharedParcelableCreator(int i) {
        this.type = i;
    }

    /**
     * Writes a ServiceRequest as tagged fields with ids 1 to 8 and 10 to 15; id 9 is never
     * written. Case 22 of createFromParcel reads these same ids back, so an id added here needs a
     * matching case there, or the reader's default branch leaves it unstored.
     */
    public static void writeServiceRequest(ServiceRequest serviceRequest, Parcel parcel, int i) {
        // The position returned here must reach finishObjectHeader after the last field is
        // written. A field written after that call would sit outside this object.
        int start = OctantUtil.beginObjectHeader(20293, parcel);
        OctantUtil.writeIntField(parcel, 1, serviceRequest.field1);
        OctantUtil.writeIntField(parcel, 2, serviceRequest.field2);
        OctantUtil.writeIntField(parcel, 3, serviceRequest.field3);
        OctantUtil.writeStringField(parcel, 4, serviceRequest.field4);
        OctantUtil.writeBinderField(parcel, 5, serviceRequest.field5);
        // The caller's i goes unchanged to the nested writes for ids 6, 8, 10 and 11, and nowhere
        // else.
        OctantUtil.writeTypedArrayField(parcel, 6, serviceRequest.field6, i);
        // A null bundle writes no id-7 entry at all. The reader then keeps its initial null
        // instead of getting an empty bundle.
        Bundle bundle = serviceRequest.field7;
        if (bundle != null) {
            // This nested begin/finish pair wraps writeBundle under id 7. It pairs with case 22,
            // which reads a size for id 7 before calling readBundle.
            int bundleStart = OctantUtil.beginObjectHeader(7, parcel);
            parcel.writeBundle(bundle);
            OctantUtil.finishObjectHeader(bundleStart, parcel);
        }
        // Id 8 is written as a single parcelable, unlike ids 6, 10 and 11, which are written as
        // typed arrays.
        OctantUtil.writeParcelableField(parcel, 8, serviceRequest.field8, i);
        // Ids 10 and 11 both hold typed arrays. Case 22 reads each one with FeatureInfo.CREATOR
        // into its own array.
        OctantUtil.writeTypedArrayField(parcel, 10, serviceRequest.field10, i);
        OctantUtil.writeTypedArrayField(parcel, 11, serviceRequest.field11, i);
        // The booleans at 12 and 14 and the int at 13 are read back by boolean and int reads in
        // case 22. Changing a field's kind on one side only would misread it.
        OctantUtil.writeBooleanField(parcel, 12, serviceRequest.field12);
        OctantUtil.writeIntField(parcel, 13, serviceRequest.field13);
        OctantUtil.writeBooleanField(parcel, 14, serviceRequest.field14);
        OctantUtil.writeStringField(parcel, 15, serviceRequest.field15);
        OctantUtil.finishObjectHeader(start, parcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Cases 0 to 11 hand the parcel to the type's own constructor. Cases 12 to 28 read header
        // ints in a loop and pick fields by id, so field order on the wire does not matter. Any
        // field that is not present keeps the value set before the loop.
        switch (this.type) {
            case 0:
                // Cases 0 to 11 read no end bound or headers here, so how much of the parcel each
                // one consumes is up to its own constructor.
                return new b_2(parcel);
            case 1: {
                // Case 1 reads positionally: the sender, then the intent, then two ints, with no
                // ids. Java evaluates constructor arguments left to right, so reordering the
                // arguments below would change which wire value lands in which parameter.
                com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(parcel, "inParcel");
                Parcelable sender = parcel.readParcelable(IntentSender.class.getClassLoader());
                com.vividsolutions.jts.util.MixedHelpers.p(sender);
                return new IntentSenderRequest((IntentSender) sender, (Intent) parcel.readParcelable(Intent.class.getClassLoader()), parcel.readInt(), parcel.readInt());
            }
            case 2:
                return new v0_2(parcel);
            case 3:
                return new ScrollSavedState(parcel);
            case 4:
                return new androidx.fragment.app.b_2(parcel);
            case 5:
                return new q0_2(parcel);
            case 6:
                return new w0_2(parcel);
            case 7:
                return new z0_2(parcel);
            case 8:
                return new y_2(parcel);
            case 9:
                return new k1_2(parcel);
            case 10:
                return new l1_2(parcel);
            case 11:
                return new ParcelImpl(parcel);
            case 12: {
                // end is taken once, before the first header, and it is the only stop condition of
                // the loop below.
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                // Each local starts at the value an absent field should get. The loop overwrites
                // only those whose id appears, and if an id is repeated, its last value is the one
                // kept.
                long field8 = 0;
                String field2 = null;
                String field3 = null;
                String field4 = null;
                String field5 = null;
                Uri uri = null;
                String field7 = null;
                String field9 = null;
                ArrayList scopes = null;
                String field11 = null;
                String field12 = null;
                int field1 = 0;
                // Reading stops once the position reaches end. A field read that moves the
                // position past end also ends the loop.
                while (parcel.dataPosition() < end) {
                    // readInt moves the position forward four bytes, so each pass consumes at
                    // least the header before the field's value.
                    int header = parcel.readInt();
                    // Only the low 16 bits of header choose the branch, because the cast to char
                    // drops the upper half. For example, header 0x00280003 selects id 3.
                    switch ((char) header) {
                        // Ids 1 to 12 each fill the constructor argument at the same place, with
                        // id 6 as the uri and id 10 as the scopes.
                        case 1:
                            field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case 2:
                            field2 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        case 3:
                            field3 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        case 4:
                            field4 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        case 5:
                            field5 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        case 6:
                            // Id 6 nests a Uri read through Uri.CREATOR, and the result is cast
                            // back to Uri for the constructor.
                            uri = (Uri) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, Uri.CREATOR);
                            break;
                        case 7:
                            field7 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        // These character literals are plain ids: '\b' is 8, '\t' is 9, '\n' is 10
                        // and '\f' is 12. Case 22 below also uses '\r', which is 13.
                        case '\b':
                            com.vividsolutions.jts.util.MixedHelpers.r1(parcel, header, 8);
                            // Id 8 is the only long in this object. Parcel.readLong takes eight
                            // bytes for it.
                            field8 = parcel.readLong();
                            break;
                        case '\t':
                            field9 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        case '\n':
                            // Id 10 comes back as an ArrayList built with Scope.CREATOR, and it
                            // stays null when the id is absent.
                            scopes = com.vividsolutions.jts.util.MixedHelpers.T(parcel, header, Scope.CREATOR);
                            break;
                        case 11:
                            field11 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        case '\f':
                            field12 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        // Ids not listed here are not stored, and their values never reach the
                        // constructor.
                        default:
                            com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                            break;
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // Fields absent from the parcel arrive here as their initial values: 0 for the int
                // and the long, and null for the strings, uri and scopes.
                return new GoogleSignInAccount(field1, field2, field3, field4, field5, uri, field7, field8, field9, scopes, field11, field12);
            }
            case 13: {
                // These locals get constants only and do not touch the parcel, so setting them
                // before end is taken changes nothing that is read.
                int field1 = 0;
                String field2 = null;
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    // This chain tests id 1, then tests for anything other than 2, so the final
                    // else runs only for id 2. The if chains in the later cases end with the same
                    // inverted test.
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id != 2) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        field2 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // Scope takes id 1, then id 2.
                return new Scope(field1, field2);
            }
            case 14: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                String field2 = null;
                PendingIntent pendingIntent = null;
                // Holds the value of id 1000. The char cast keeps 16 bits, so 1000 is compared
                // intact.
                int field1000 = 0;
                int field1 = 0;
                ResolutionResult resolutionResult = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id == 2) {
                        field2 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                    } else if (id == 3) {
                        // Ids 3 and 4 nest a PendingIntent and a ResolutionResult through their
                        // creators, and either one stays null when its id is absent.
                        pendingIntent = (PendingIntent) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, PendingIntent.CREATOR);
                    } else if (id == 4) {
                        resolutionResult = (ResolutionResult) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, ResolutionResult.CREATOR);
                    } else if (id != 1000) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        field1000 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // Status takes field1000 first and field1 second, so the argument order does not
                // follow the id order.
                return new Status(field1000, field1, field2, pendingIntent, resolutionResult);
            }
            case 15: {
                int field1 = 0;
                ArrayList serviceInfos = null;
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id != 2) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        // Id 2 becomes an ArrayList built with ServiceInfo.CREATOR. If the id is
                        // absent, it stays null, not an empty list.
                        serviceInfos = com.vividsolutions.jts.util.MixedHelpers.T(parcel, header, ServiceInfo.CREATOR);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // ItemList takes ids 1 and 2 in order.
                return new ItemList(field1, serviceInfos);
            }
            case 16: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                long field4 = 0;
                long field5 = 0;
                String field6 = null;
                String field7 = null;
                int field1 = 0;
                int field2 = 0;
                int field3 = 0;
                int field8 = 0;
                // A parcel without id 9 leaves this at -1, while the other ints default to 0.
                int field9 = -1;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // Ids 1, 2, 3, 8 and 9 all use the same int read, so they differ only
                            // in which argument they fill.
                            field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case 2:
                            field2 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case 3:
                            field3 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case 4:
                            // Ids 4 and 5 are the only longs in this object, and each is taken
                            // with Parcel.readLong.
                            com.vividsolutions.jts.util.MixedHelpers.r1(parcel, header, 8);
                            field4 = parcel.readLong();
                            break;
                        case 5:
                            com.vividsolutions.jts.util.MixedHelpers.r1(parcel, header, 8);
                            field5 = parcel.readLong();
                            break;
                        case 6:
                            field6 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        case 7:
                            field7 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        case '\b':
                            field8 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case '\t':
                            field9 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        default:
                            com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                            break;
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // ServiceInfo takes ids 1 to 9 in ascending order, so an absent id 9 passes -1 as
                // the last argument.
                return new ServiceInfo(field1, field2, field3, field4, field5, field6, field7, field8, field9);
            }
            case 17: {
                GoogleSignInAccount googleSignInAccount = null;
                Account account = null;
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                int field1 = 0;
                int field3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id == 2) {
                        account = (Account) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, Account.CREATOR);
                    } else if (id == 3) {
                        field3 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id != 4) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        // Id 4 nests a whole GoogleSignInAccount read through its own CREATOR.
                        googleSignInAccount = (GoogleSignInAccount) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, GoogleSignInAccount.CREATOR);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // AccountRequest takes ids 1 to 4 in order. The account and the sign-in account
                // stay null when their ids are absent.
                return new AccountRequest(field1, account, field3, googleSignInAccount);
            }
            case 18: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                boolean field4 = false;
                boolean field5 = false;
                int field1 = 0;
                IBinder binder = null;
                ResolutionResult resolutionResult = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id == 2) {
                        // Id 2 is an IBinder. Ids 4 and 5 are booleans that default to false.
                        binder = com.vividsolutions.jts.util.MixedHelpers.K0(header, parcel);
                    } else if (id == 3) {
                        resolutionResult = (ResolutionResult) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, ResolutionResult.CREATOR);
                    } else if (id == 4) {
                        field4 = com.vividsolutions.jts.util.MixedHelpers.G0(header, parcel);
                    } else if (id != 5) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        field5 = com.vividsolutions.jts.util.MixedHelpers.G0(header, parcel);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // BinderRequest takes ids 1 to 5 in order.
                return new BinderRequest(field1, binder, resolutionResult, field4, field5);
            }
            case 19: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                int field1 = 0;
                // Ids 2 and 3 are booleans, and ids 1, 4 and 5 are ints.
                boolean field2 = false;
                boolean field3 = false;
                int field4 = 0;
                int field5 = 0;
                // Example: headers for id 1 with 7, id 2 with true and id 4 with 3 leave field5 at
                // 0 and field3 at false, so ConnectOptions gets 7, 3, 0, true, false.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id == 2) {
                        field2 = com.vividsolutions.jts.util.MixedHelpers.G0(header, parcel);
                    } else if (id == 3) {
                        field3 = com.vividsolutions.jts.util.MixedHelpers.G0(header, parcel);
                    } else if (id == 4) {
                        field4 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id != 5) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        field5 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // ConnectOptions receives the ids in the order 1, 4, 5, 2, 3. Keep this mapping in
                // step with the constructor's parameter order.
                return new ConnectOptions(field1, field4, field5, field2, field3);
            }
            case 20: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                Bundle bundle = null;
                FeatureInfo[] features = null;
                int field3 = 0;
                FeatureConfig featureConfig = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        // Size-prefixed bundle; a size of 0 means null.
                        int size = com.vividsolutions.jts.util.MixedHelpers.M0(header, parcel);
                        int position = parcel.dataPosition();
                        if (size == 0) {
                            // A later id 1 with size 0 also clears any bundle that an earlier id 1
                            // in the same parcel had set.
                            bundle = null;
                        } else {
                            bundle = parcel.readBundle();
                            // Jumping to position + size puts the next header right after the
                            // declared size, however many bytes readBundle consumed. For example,
                            // size 48 read at position 200 puts the next header at 248.
                            parcel.setDataPosition(position + size);
                        }
                    } else if (id == 2) {
                        // If id 2 is absent, features stays null rather than an empty array.
                        features = (FeatureInfo[]) com.vividsolutions.jts.util.MixedHelpers.S(parcel, header, FeatureInfo.CREATOR);
                    } else if (id == 3) {
                        field3 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id != 4) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        // Id 4 nests a FeatureConfig through FeatureConfig.CREATOR. If the id is
                        // absent, the fourth constructor argument is null.
                        featureConfig = (FeatureConfig) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, FeatureConfig.CREATOR);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // ResultBundle takes ids 1 to 4 in order.
                return new ResultBundle(bundle, features, field3, featureConfig);
            }
            case 21: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                int[] field4 = null;
                int[] field6 = null;
                int field5 = 0;
                boolean field2 = false;
                boolean field3 = false;
                ConnectOptions connectOptions = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // Id 1 nests a ConnectOptions, the same class case 19 constructs, read
                            // here through ConnectOptions.CREATOR.
                            connectOptions = (ConnectOptions) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, ConnectOptions.CREATOR);
                            break;
                        case 2:
                            field2 = com.vividsolutions.jts.util.MixedHelpers.G0(header, parcel);
                            break;
                        case 3:
                            field3 = com.vividsolutions.jts.util.MixedHelpers.G0(header, parcel);
                            break;
                        case 4: {
                            int size = com.vividsolutions.jts.util.MixedHelpers.M0(header, parcel);
                            int position = parcel.dataPosition();
                            // A size of 0 gives a null array, not an empty one. Callers of
                            // FeatureConfig must handle null for field4 and field6.
                            if (size == 0) {
                                field4 = null;
                            } else {
                                field4 = parcel.createIntArray();
                                // Moves past the declared size in the same way as the bundle read
                                // in case 20, so the next header starts at position + size.
                                parcel.setDataPosition(position + size);
                            }
                            break;
                        }
                        case 5:
                            field5 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case 6: {
                            int size = com.vividsolutions.jts.util.MixedHelpers.M0(header, parcel);
                            int position = parcel.dataPosition();
                            if (size == 0) {
                                field6 = null;
                            } else {
                                // This is the same size-bounded read as id 4. For example, a block
                                // of size 16 read from position 300 leaves the next header at 316.
                                field6 = parcel.createIntArray();
                                parcel.setDataPosition(position + size);
                            }
                            break;
                        }
                        default:
                            com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                            break;
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // FeatureConfig takes ids 1 to 6 in order, so the int arrays from ids 4 and 6 are
                // its fourth and sixth arguments.
                return new FeatureConfig(connectOptions, field2, field3, field4, field5, field6);
            }
            case 22: {
                // Every id that writeServiceRequest writes has a case here with a matching kind:
                // ints at 1 to 3 and 13, strings at 4 and 15, and booleans at 12 and 14.
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                int field1 = 0;
                int field2 = 0;
                int field3 = 0;
                String field4 = null;
                IBinder binder = null;
                Scope[] scopes = null;
                Bundle bundle = null;
                Account account = null;
                FeatureInfo[] field10 = null;
                FeatureInfo[] field11 = null;
                boolean field12 = false;
                int field13 = 0;
                boolean field14 = false;
                String field15 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case 2:
                            field2 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case 3:
                            field3 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case 4:
                            field4 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        case 5:
                            binder = com.vividsolutions.jts.util.MixedHelpers.K0(header, parcel);
                            break;
                        case 6:
                            // Id 6 comes back as a Scope array, matching the typed array the
                            // writer puts under id 6.
                            scopes = (Scope[]) com.vividsolutions.jts.util.MixedHelpers.S(parcel, header, Scope.CREATOR);
                            break;
                        case 7: {
                            // Id 7 mirrors the nested header that writeServiceRequest writes around
                            // the bundle. An absent id 7 leaves bundle null.
                            int size = com.vividsolutions.jts.util.MixedHelpers.M0(header, parcel);
                            int position = parcel.dataPosition();
                            if (size == 0) {
                                bundle = null;
                            } else {
                                bundle = parcel.readBundle();
                                parcel.setDataPosition(position + size);
                            }
                            break;
                        }
                        case '\b':
                            // Id 8 is cast to Account, so whatever the writer placed under id 8
                            // must be an Account for this read to succeed.
                            account = (Account) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, Account.CREATOR);
                            break;
                        // There is no case for id 9. This matches writeServiceRequest, which never
                        // writes it, so any id 9 present would go to the default branch.
                        case '\n':
                            // Ids 10 and 11 use the same FeatureInfo creator but fill separate
                            // arrays. Swapping them on one side would swap the ninth and tenth
                            // constructor arguments.
                            field10 = (FeatureInfo[]) com.vividsolutions.jts.util.MixedHelpers.S(parcel, header, FeatureInfo.CREATOR);
                            break;
                        case 11:
                            field11 = (FeatureInfo[]) com.vividsolutions.jts.util.MixedHelpers.S(parcel, header, FeatureInfo.CREATOR);
                            break;
                        case '\f':
                            field12 = com.vividsolutions.jts.util.MixedHelpers.G0(header, parcel);
                            break;
                        case '\r':
                            field13 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                            break;
                        case 14:
                            field14 = com.vividsolutions.jts.util.MixedHelpers.G0(header, parcel);
                            break;
                        case 15:
                            field15 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                            break;
                        default:
                            com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                            break;
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // ServiceRequest takes its arguments in ascending id order, the same order that
                // writeServiceRequest writes them.
                return new ServiceRequest(field1, field2, field3, field4, binder, scopes, bundle, account, field10, field11, field12, field13, field14, field15);
            }
            case 23: {
                int field1 = 0;
                int field2 = 0;
                PendingIntent pendingIntent = null;
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                String field4 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id == 2) {
                        field2 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id == 3) {
                        // Id 3 nests a PendingIntent. Ids 1 and 2 are ints and id 4 is a string.
                        pendingIntent = (PendingIntent) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, PendingIntent.CREATOR);
                    } else if (id != 4) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        field4 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // ResolutionResult takes ids 1 to 4 in order.
                return new ResolutionResult(field1, field2, pendingIntent, field4);
            }
            case 24: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                String field1 = null;
                // A parcel without id 3 leaves this at -1 rather than 0.
                long field3 = -1;
                int field2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        // Id 1 is a string, id 2 an int and id 3 a long.
                        field1 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                    } else if (id == 2) {
                        field2 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id != 3) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        com.vividsolutions.jts.util.MixedHelpers.r1(parcel, header, 8);
                        field3 = parcel.readLong();
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // FeatureInfo takes ids 1, 2 and 3 in order, so an absent id 3 passes -1 as the
                // last argument.
                return new FeatureInfo(field1, field2, field3);
            }
            case 25: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                int field1 = 0;
                int field2 = 0;
                Intent intent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id == 2) {
                        field2 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id != 3) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        // Id 3 nests an Intent read through Intent.CREATOR.
                        intent = (Intent) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, Intent.CREATOR);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // IntentInfo takes ids 1 to 3 in order.
                return new IntentInfo(field1, field2, intent);
            }
            case 26: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                ArrayList<String> strings = null;
                String field2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        // A size of 0 yields a null list, not an empty one. Otherwise the position
                        // moves to position + size after the list is read.
                        int size = com.vividsolutions.jts.util.MixedHelpers.M0(header, parcel);
                        int position = parcel.dataPosition();
                        if (size == 0) {
                            strings = null;
                        } else {
                            strings = parcel.createStringArrayList();
                            // Example: a block declared as size 40 at position 120 leaves the next
                            // header at 160, whatever createStringArrayList consumed.
                            parcel.setDataPosition(position + size);
                        }
                    } else if (id != 2) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        field2 = com.vividsolutions.jts.util.MixedHelpers.R(header, parcel);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // StringListInfo takes id 2 before id 1.
                return new StringListInfo(field2, strings);
            }
            case 27: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                int field1 = 0;
                AccountRequest accountRequest = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id != 2) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        // Id 2 nests an AccountRequest, the class case 17 constructs.
                        accountRequest = (AccountRequest) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, AccountRequest.CREATOR);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // AccountInfo takes ids 1 and 2 in order.
                return new AccountInfo(field1, accountRequest);
            }
            case 28: {
                int end = com.vividsolutions.jts.util.MixedHelpers.m1(parcel);
                int field1 = 0;
                ResolutionResult resolutionResult = null;
                BinderRequest binderRequest = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char id = (char) header;
                    if (id == 1) {
                        field1 = com.vividsolutions.jts.util.MixedHelpers.L0(header, parcel);
                    } else if (id == 2) {
                        resolutionResult = (ResolutionResult) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, ResolutionResult.CREATOR);
                    } else if (id != 3) {
                        com.vividsolutions.jts.util.MixedHelpers.b1(header, parcel);
                    } else {
                        // Id 3 nests a BinderRequest, the class case 18 constructs, and id 2 nests
                        // a ResolutionResult, the class case 23 constructs.
                        binderRequest = (BinderRequest) com.vividsolutions.jts.util.MixedHelpers.P(parcel, header, BinderRequest.CREATOR);
                    }
                }
                com.vividsolutions.jts.util.MixedHelpers.W(end, parcel);
                // ResultInfo takes ids 1 to 3 in order, and either nested object is null when its
                // id is absent.
                return new ResultInfo(field1, resolutionResult, binderRequest);
            }
            // Any value of type outside 0 to 28, negatives included, lands here.
            default:
                // No end bound or header is read before this point, so UnknownParcelable gets the
                // parcel at the position it arrived with.
                return new UnknownParcelable(parcel);
        }
    }

    /**
     * Uses the same numbering as createFromParcel. A negative i throws NegativeArraySizeException.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // i is the array length. Each case returns a new array of that length holding only nulls,
        // with the element type createFromParcel builds for the same selector. For example, type
        // 13 with i 3 gives a Scope[3] of three nulls.
        switch (this.type) {
            case 0:
                return new b_2[i];
            case 1:
                return new IntentSenderRequest[i];
            case 2:
                return new v0_2[i];
            case 3:
                return new ScrollSavedState[i];
            case 4:
                return new androidx.fragment.app.b_2[i];
            case 5:
                return new q0_2[i];
            case 6:
                return new w0_2[i];
            case 7:
                return new z0_2[i];
            case 8:
                return new y_2[i];
            case 9:
                return new k1_2[i];
            case 10:
                return new l1_2[i];
            case 11:
                return new ParcelImpl[i];
            case 12:
                return new GoogleSignInAccount[i];
            case 13:
                return new Scope[i];
            case 14:
                return new Status[i];
            case 15:
                return new ItemList[i];
            case 16:
                return new ServiceInfo[i];
            case 17:
                return new AccountRequest[i];
            case 18:
                return new BinderRequest[i];
            case 19:
                return new ConnectOptions[i];
            case 20:
                return new ResultBundle[i];
            case 21:
                return new FeatureConfig[i];
            case 22:
                return new ServiceRequest[i];
            case 23:
                return new ResolutionResult[i];
            case 24:
                return new FeatureInfo[i];
            case 25:
                return new IntentInfo[i];
            case 26:
                return new StringListInfo[i];
            case 27:
                return new AccountInfo[i];
            case 28:
                return new ResultInfo[i];
            // Matches the default of createFromParcel, so arrays and instances agree for
            // out-of-range selectors.
            default:
                return new UnknownParcelable[i];
        }
    }
}
