/*
 * Holds the details of an available update: package and version names, checksum, download URL,
 * release notes, file type and file metadata. The fields travel in two layouts, each of which
 * lists them in one fixed order: a binary stream through readFrom and writeTo, and an Android
 * Parcel through writeToParcel and fromParcel, reached via CREATOR. A field added to one writer
 * must be added at the same position in its reader. copyFrom merges only the file metadata from
 * another instance, and equals and hashCode use just packageName, fileType, releaseNotes and
 * checksum.
 */
package com.ralsadex.base.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.framework.util.BinaryIoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NewVersionInfo implements Parcelable {

   public String packageName;
   public String versionName;
   public String checksum;
   public String downloadUrl;
   public String releaseNotes;
   public int fileType;

   /**
    * versionCode is in neither layout: fromParcel leaves it at 0 and readFrom leaves it as it was.
    */
   public int versionCode;
   public long fileLength;
   public String fileName;
   public long createTime;
   public int forceLevel;
   public long fileSizeBytes;
   public int updateFlag;

   public NewVersionInfo() {

   }

   /**
    * Overwrites only the six file-related fields and keeps the package, version, checksum, URL,
    * notes and type; a null argument changes nothing.
    */
   public void copyFrom(NewVersionInfo newInfo) {
      if (newInfo != null) {
         this.fileName = newInfo.fileName;
         this.createTime = newInfo.createTime;
         this.fileLength = newInfo.fileLength;
         this.forceLevel = newInfo.forceLevel;
         this.updateFlag = newInfo.updateFlag;
         this.fileSizeBytes = newInfo.fileSizeBytes;
      }
   }

   /**
    * Must read the fields in the same order, and with the same read forms, that writeTo uses to
    * write them.
    */
   void readFrom(InputStream is) throws IOException {
      this.packageName = BinaryIoUtils.readString(is, "utf-8");
      this.versionName = BinaryIoUtils.readString(is, "utf-8");
      this.checksum = BinaryIoUtils.readString(is, "utf-8");
      this.downloadUrl = BinaryIoUtils.readString(is, "utf-8");
      this.releaseNotes = BinaryIoUtils.readString(is, "utf-8");
      // fileType is stored as a long and narrowed back to int.
      this.fileType = (int) BinaryIoUtils.readLong(is, true);

      this.fileName = BinaryIoUtils.readString(is, "utf-8");
      this.createTime = BinaryIoUtils.readLong(is, true);
      this.fileLength = BinaryIoUtils.readLong(is, true);
      this.forceLevel = BinaryIoUtils.readInt(is, true);
      this.updateFlag = BinaryIoUtils.readInt(is, true);
      // fileSizeBytes uses the three-argument form with 8, unlike createTime and fileLength, and
      // writeTo must match it.
      this.fileSizeBytes = BinaryIoUtils.readLong(is, 8, true);
   }

   void writeTo(OutputStream os) throws IOException {
      BinaryIoUtils.writeString(os, this.packageName, "utf-8");
      BinaryIoUtils.writeString(os, this.versionName, "utf-8");
      BinaryIoUtils.writeString(os, this.checksum, "utf-8");
      BinaryIoUtils.writeString(os, this.downloadUrl, "utf-8");
      BinaryIoUtils.writeString(os, this.releaseNotes, "utf-8");
      BinaryIoUtils.writeLong(os, (long) this.fileType, true);
      BinaryIoUtils.writeString(os, this.fileName, "utf-8");
      BinaryIoUtils.writeLong(os, this.createTime, true);
      BinaryIoUtils.writeLong(os, this.fileLength, true);
      BinaryIoUtils.writeInt(os, this.forceLevel, true);
      BinaryIoUtils.writeInt(os, this.updateFlag, true);
      BinaryIoUtils.writeLong(os, this.fileSizeBytes, 8, true);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      NewVersionInfo other = (NewVersionInfo) obj;
      if (packageName == null) {
         if (other.packageName != null) {
            return false;
         }
      }
      else if (!packageName.equals(other.packageName)) {
         return false;
      }
      if (fileType != other.fileType) {
         return false;
      }
      if (releaseNotes == null) {
         if (other.releaseNotes != null) {
            return false;
         }
      }
      else if (!releaseNotes.equals(other.releaseNotes)) {
         return false;
      }

      if (checksum == null) {
         if (other.checksum != null) {
            return false;
         }
      }
      else if (!checksum.equals(other.checksum)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((checksum == null) ? 0 : checksum.hashCode());
      result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
      result = prime * result + fileType;
      result = prime * result + ((releaseNotes == null) ? 0 : releaseNotes.hashCode());
      return result;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(packageName);
      dest.writeString(versionName);
      dest.writeString(checksum);
      dest.writeString(downloadUrl);
      dest.writeString(releaseNotes);
      dest.writeInt(fileType);

      dest.writeString(fileName);
      dest.writeLong(createTime);
      dest.writeLong(fileLength);
      dest.writeInt(forceLevel);
      dest.writeInt(updateFlag);
      dest.writeLong(fileSizeBytes);
   }

   /**
    * Parcel entry point; NewVersionInfoCreator forwards to fromParcel.
    */
   public static final Parcelable.Creator<NewVersionInfo> CREATOR = new NewVersionInfoCreator();

   /**
    * Builds a fresh instance and reads the fields in the order writeToParcel writes them.
    */
   public static NewVersionInfo fromParcel(Parcel source) {
      NewVersionInfo info = new NewVersionInfo();
      info.packageName = source.readString();
      info.versionName = source.readString();
      info.checksum = source.readString();
      info.downloadUrl = source.readString();
      info.releaseNotes = source.readString();
      info.fileType = source.readInt();

      info.fileName = source.readString();
      info.createTime = source.readLong();
      info.fileLength = source.readLong();
      info.forceLevel = source.readInt();
      info.updateFlag = source.readInt();
      info.fileSizeBytes = source.readLong();
      return info;
   }
}
