package com.quabevia.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContactPhotoDownloader extends BaseImageDownloader {
  private Context context;
  public static final String PHOTO_PREFIX = "yx_photo://";
  
  public ContactPhotoDownloader(Context context,int connectTimeout,int readTimeout){
    super(context,connectTimeout,readTimeout);
    this.context = context;
  }

  /**
   * Read headPhoto from systems API
   * @param imageUri
   * @return InputStream of headPhoto
   */
  @Override
  protected InputStream getStreamFromOtherSource(String imageUri,Object extra)throws IOException{
    // Only the custom prefix is handled here; every other scheme goes straight to the base
    // implementation.
    if(!imageUri.startsWith(PHOTO_PREFIX)){
      return  super.getStreamFromOtherSource(imageUri,extra);
    }
    try{
      String photoId = imageUri.substring(PHOTO_PREFIX.length());
      byte[] photo = queryContactPhoto(context,photoId);
      if(photo != null){
        return new ByteArrayInputStream(photo);
      }
      return super.getStreamFromOtherSource(imageUri, extra);
    }catch(Exception e){
      e.printStackTrace();
    }
    return super.getStreamFromOtherSource(imageUri, extra);
  }
  
  /**
   * Read headPhoto from systems API By ContactPhoto ID (photo_id)
   * @param context
   * @param photoId
   * @return byte[] headPhotoData
   */
  private byte[] queryContactPhoto(Context context,String photoId){
    byte[] photoData = null;
    // Empty, non-digit and non-positive ids return null without a query; a digit string too large
    // for an int makes parseInt throw, which the caller's catch turns into a fallback.
    if(TextUtils.isEmpty(photoId) || !TextUtils .isDigitsOnly(photoId) || Integer.parseInt(photoId)<=0){
      return photoData;
    }
    Cursor cursor = null;
    try{
      // The selection is built by concatenating the digit-only id.
      cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
          new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, ContactsContract.Data.PHOTO_ID + " = "+photoId, null, null);
      if(cursor!= null){
        // Takes the first row whose photo blob is non-null, skipping rows where it is null.
        while(cursor.moveToNext()){
          photoData = cursor.getBlob(0);
          if(photoData != null){
            break;
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      // The cursor is closed on every path, including after a query failure.
      if(cursor != null){
        cursor.close();
      }
    }
    return photoData;
  }
}
