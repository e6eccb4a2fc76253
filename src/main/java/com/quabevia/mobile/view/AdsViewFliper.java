/*
 * A ViewFlipper that shows ad views for one placement key, built from JSON kept in preferences,
 * and rotates them on a timer with a row of dot indicators. loadAds reads the stored JSON, asks
 * ADManager to create a view for each entry under the key and adds the results; when more than one
 * child is added and an anchor view was given, it builds the dots and posts the flip task. Attach,
 * detach and visibility changes restart or cancel that posted task, but only once the dot
 * container exists. Each load subscribes to ADManager events, and an event triggers a reload while
 * the flipper is still empty.
 */
package com.quabevia.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.ADManager;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.data.AckData;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsViewFliper extends ViewFlipper implements Subscriber {
  private Activity activity;
  private String position;
  private View anchorView;
  /**
   * Default handler for the flip task; loadAds can replace it, and once release sets it to null,
   * start and stop do nothing.
   */
  Handler handler = new Handler();
  Runnable flipTask = new FlipTask(this);
  OnTouchListener touchListener = new AdTouchListener(this);
  /**
   * Delay in milliseconds before each flip, used for the first post and for every restart.
   */
  static int FLIP_INTERVAL = 3000;
  private LinearLayout dotContainer;
  
  /**
   * Rows of in/out animation resources; applyAnimation reads column 0 as in and column 1 as out,
   * so the row index must be 0 to 3.
   */
  int[][] animations = {
      
      {R.anim.fling_in_left2right,R.anim.fling_out_left2right},
      {R.anim.fling_in_right2left,R.anim.fling_out_right2left},
      {R.anim.translucent_in_up2down,R.anim.translucent_out_up2down},
      {R.anim.translucent_in_down2up,R.anim.translucent_out_down2up},
 
  };
  
  public AdsViewFliper(Context context) {
    super(context);
  }

  public AdsViewFliper(Context context,AttributeSet attrs) {
    super(context, attrs);
  }
  
  
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startFlipping();
  }
  
  @Override
  protected void onDetachedFromWindow() {
    // The base detach may throw IllegalArgumentException; the flip task is cancelled in either
    // case.
    try {
      super.onDetachedFromWindow();
      stopFlipping();
    } catch (IllegalArgumentException e) {
      stopFlipping();
    }
  }
  
  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (visibility == View.VISIBLE) {
      startFlipping();
    } else {
      stopFlipping();
    }
  }
  
  public void loadAds(String position,Activity activity){
    loadAds(position, activity, null,null);
  }
  
  public void loadAds(String position,Activity activity,View v){
    loadAds(position, activity, v,null);
  }
  
  /**
   * retrieve currently advertising message from local preference and call api of {@link ADManager} to create ads
   * @param position
   * @param activity
   * @param v for create dot container
   * @param handler use for start/stop flip task 
   * @return true if no ad message was found for this position
   */
  public boolean loadAds(String position,Activity activity,View v,Handler handler){
    // Kept so onAckReceived can reload with the same key, activity and anchor.
    this.position = position;
    this.activity = activity;
    this.anchorView = v;
    
    // A null argument keeps the handler already held.
    if(handler != null){
      this.handler = handler; 
    }
    
    ADManager.getInstance().subscribeAdEvents(this);
    // Existing ad views are cleared before the new set is added.
    removeAllViews();
    
    boolean isNulladMsg = true;
    String adsMsg = OtherPrefs.getAds(AppConfigure.getAppContext());
    
    if(!TextUtils.isEmpty(adsMsg)){
      try{
        JSONObject jObject = new JSONObject(adsMsg);
        // The stored JSON maps each placement key to an array of ad objects; a missing or null key
        // leaves the result true.
        if(!jObject.isNull(position)){
          JSONArray jaPosition = jObject.getJSONArray(position);
          if(jaPosition!=null && jaPosition.length()>0){
            int adsLength = jaPosition.length();
            isNulladMsg = false;
            JSONObject adMsg;
            for (int i = 0; i < adsLength; i++) {
              isNulladMsg = false;
              adMsg = jaPosition.getJSONObject(i);
              View adView;
              adView = ADManager.getInstance().createAd(activity,this,handler,position,adMsg);
              if(adView!=null){
                // A view returned with a tag is added and ends the loop, so no later entries are
                // added; untagged views are kept only if they are ImageViews, which also get the
                // touch listener.
                if(adView.getTag()!=null)
                {
                  addView(adView);
                  isNulladMsg=false;
                  break;
                }
                if(adView instanceof ImageView)
                {
                  addView(adView);
                  adView.setOnTouchListener(touchListener);
                }
              }
            }
            // Dots and rotation are set up only for two or more children and a non-null anchor
            // view.
            if((getChildCount()>1)&&(anchorView!=null)){
              setupDots(anchorView);
            }
          }
        }
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    // Returns false once the array has at least one entry, even if no view was added.
    return isNulladMsg;
  }
  
  /**
   * if there are more than one ads in local "ads preference" create dot container for this ads and put these dot in this container
   * start flip task(for switching among multiple loaded ads).
   */
  private void setupDots(View v) {
    // The dot container is looked up inside the anchor view, and each child is tagged with its
    // index so updateDots can match it to a dot.
    dotContainer = (LinearLayout)v.findViewById(R.id.ll_dotview);
    int childCount = getChildCount();

    for (int i = 0; i < childCount; i++) {
      ImageView image = new ImageView(getContext());
      // The first dot starts selected to match the first child shown.
      image.setSelected(i == 0);
      image.setImageResource(R.drawable.sl_cb_dot);
      image.setPadding(6,0,6,6);
      dotContainer.addView(image);
      getChildAt(i).setTag(i);
    }
    
    if(handler != null){
      handler.postDelayed(flipTask, FLIP_INTERVAL);
    }
  }
  
  @Override
  public void startFlipping() {
    
    // Removing before posting keeps at most one pending flip task; nothing is posted until
    // setupDots has set dotContainer.
    if (handler != null && dotContainer!=null) {
      handler.removeCallbacks(flipTask);
      handler.postDelayed(flipTask, FLIP_INTERVAL);     
    }
  }
  
  @Override
  public void stopFlipping() {    
    if (handler != null && dotContainer!=null) {
        handler.removeCallbacks(flipTask);
    }
  }
    
  
  final void updateDots() {
    LinearLayout dotcontainer = dotContainer;
    int dots = dotcontainer.getChildCount();
    for (int j = 0; j < dots; j++) {
      // The current child's Integer tag is compared with each dot index via equals, so this relies
      // on setupDots having tagged every child.
      dotcontainer.getChildAt(j).setSelected(getCurrentView().getTag().equals(j));
    }
  }
  
  private void applyAnimation(int index)
  {
    this.setInAnimation(getContext(), animations[index][0]);
    this.setOutAnimation(getContext(), animations[index][1]);
  } 
  
  public void release(){
    // The ad for this key is destroyed first, then the pending task is cancelled and the handler
    // dropped, and finally events stop arriving.
    ADManager.getInstance().destroyAd(position);
    
    if (handler != null) {
        handler.removeCallbacks(flipTask);
        handler = null;
    }
    ADManager.getInstance().unsubscribeAdEvents(this);
  }
  
  @Override
  public void onEvent(Object event) {
    // Every event is cast to AckData, so only that type may be delivered to this subscriber.
    final AckData ack = (AckData)event;
    onAckReceived(ack);
   }

  public void onAckReceived(AckData ack) {
    // Reloads only while empty and for any key other than "003"; the three-argument overload
    // passes a null handler, so the current handler is kept.
    if((getChildCount() == 0)&&(!position.equals("003"))){
     loadAds(position,activity,anchorView);
    }
  }

}
