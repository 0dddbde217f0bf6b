/*
 * Parcelable.Creator for NewVersionInfo: createFromParcel forwards through parseParcel to
 * NewVersionInfo.fromParcel, and newArray forwards through createArray to a plain array of the
 * given size.
 */
package com.ralsadex.base.update;

import android.os.Parcel;
import android.os.Parcelable;

class NewVersionInfoCreator implements Parcelable.Creator<NewVersionInfo> {

   public NewVersionInfo[] createArray(int size) {
      return new NewVersionInfo[size];
   }

   public NewVersionInfo parseParcel(Parcel source) {
      return NewVersionInfo.fromParcel(source);
   }

   @Override
   public NewVersionInfo createFromParcel(Parcel source) {
      return parseParcel(source);
   }

   @Override
   public NewVersionInfo[] newArray(int size) {
      return createArray(size);
   }

}
