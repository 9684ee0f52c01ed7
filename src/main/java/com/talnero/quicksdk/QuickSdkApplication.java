/*
 * Connects an AIR game to QuickSDK through files in the AIR app's Local Store folder under the app
 * data directory. The game drops a JSON command file, which a main-thread poller reads every 500
 * ms, deletes and turns into login, logout, exit, role or pay calls. SDK results flow back the
 * other way: a login writes the UID to the login file, logout and account switch write marker
 * strings, and the current UID is also kept in a static field. Lifecycle callbacks track the
 * current activity and whether it is resumed. Automatic login waits for both a successful SDK init
 * and a resumed activity, and is tried once per logout or switch.
 */
package com.talnero.quicksdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public final class QuickSdkApplication extends com.quicksdk.QuickSdkApplication implements Application.ActivityLifecycleCallbacks
{
   private static final String TAG="TalneRoQuickSDK";
   private static final String AIR_APPLICATION_ID="unity.game.comgmban";
   private static final String PRODUCT_CODE="YOUR_QUICKSDK_PRODUCT_CODE";
   private static final String PRODUCT_KEY="YOUR_QUICKSDK_PRODUCT_KEY";
   /**
    * Read by the poller, then deleted.
    */
   private static final String COMMAND_FILE="quicksdk_command.json";
   /**
    * Holds either the logged-in UID or one of the two marker strings below.
    */
   private static final String LOGIN_FILE="quicksdk_login.txt";
   private static final String SWITCH_MARKER="__QUICKSDK_SWITCH__";
   private static final String LOGOUT_MARKER="__QUICKSDK_LOGOUT__";
   /**
    * Static and volatile so getCurrentUid can read it from any thread; written by the login and
    * switch notifiers and by setCurrentUid.
    */
   private static volatile String currentUid="";

   /**
    * Set in onCreate; until then bootstrap does nothing.
    */
   private static QuickSdkApplication instance;

   /**
    * Bound to the main looper, so the poller, auto-login and commands all run on the main thread.
    */
   private final Handler handler=new Handler(Looper.getMainLooper());
   private Activity gameActivity;
   /**
    * Guards the one-time SDK init in start.
    */
   private boolean sdkStarted;
   private boolean sdkReady;
   /**
    * Set by the first automatic attempt and cleared only by logout or switch success, so each
    * resume after that does not reopen login.
    */
   private boolean autoLoginAttempted;
   private boolean activityResumed;
   /**
    * Blocks overlapping login requests until a login, logout or switch callback clears it, or the
    * login call throws.
    */
   private boolean loginInFlight;
   private boolean localLoginCleared;

   @Override
   public void onCreate()
   {
      super.onCreate();
      // Assigned before callbacks are registered so bootstrap can reach this instance.
      instance=this;
      registerActivityLifecycleCallbacks(this);
      // Notifiers are installed before start can call init, so the init result has a listener.
      installNotifiers();
   }

   public static void bootstrap(Activity activity)
   {
      if(instance!=null)
         instance.start(activity);
   }

   private void start(Activity activity)
   {
      gameActivity=activity;
      // The login file is deleted once per process, so a UID left by an earlier run is not read as
      // this session's login.
      if(!localLoginCleared)
      {
         delete(LOGIN_FILE);
         localLoginCleared=true;
      }
      // Later calls, such as each new activity creation, only refresh gameActivity.
      if(sdkStarted)
         return;
      sdkStarted=true;

      QuickSDK.getInstance().setDebugMode(true).setIsLandScape(true);
      AppConfig.getInstance().setProductCode(PRODUCT_CODE);
      AppConfig.getInstance().setProductKey(PRODUCT_KEY);
      Sdk.getInstance().init(activity,PRODUCT_CODE,PRODUCT_KEY);
      // Init completes asynchronously and reports through the InitNotifier, which sets sdkReady.
      Sdk.getInstance().onCreate(activity);
      // The poller reschedules itself, so this single post keeps it running.
      handler.post(commandPoller);
   }

   @Override
   public void onActivityCreated(Activity activity,Bundle savedInstanceState)
   {
      start(activity);
   }

   @Override
   public void onActivityStarted(Activity activity)
   {
      gameActivity=activity;
   }

   @Override
   public void onActivityResumed(Activity activity)
   {
      gameActivity=activity;
      activityResumed=true;
      // Each resume schedules an attempt 500 ms later, and requestLogin drops it if the SDK is not
      // ready or login was already tried.
      scheduleAutoLogin();
   }

   @Override
   public void onActivityPaused(Activity activity)
   {
      // Only the tracked activity changes the flag, so a stale activity pausing cannot mark a
      // newer one as not resumed.
      if(gameActivity==activity)
         activityResumed=false;
   }

   @Override
   public void onActivityDestroyed(Activity activity)
   {
      // While this is null, execute drops commands and exit success finishes nothing.
      if(gameActivity==activity)
         gameActivity=null;
   }

   @Override public void onActivityStopped(Activity activity) { }
   @Override public void onActivitySaveInstanceState(Activity activity,Bundle outState) { }

   private void installNotifiers()
   {
      QuickSDK.getInstance().setInitNotifier(new InitNotifier()
      {
         @Override
         public void onSuccess()
         {
            sdkReady=true;
            Log.i(TAG,"QuickSDK initialized");
            // Covers the case where the activity resumed before init finished.
            scheduleAutoLogin();
         }

         @Override
         public void onFailed(String message,String trace)
         {
            sdkReady=false;
            Log.e(TAG,"QuickSDK init failed: "+safe(message));
         }
      })
      .setLoginNotifier(new LoginNotifier()
      {
         @Override
         public void onSuccess(UserInfo user)
         {
            loginInFlight=false;
            // An empty UID leaves both the file and currentUid unchanged, though loginInFlight is
            // already cleared.
            if(user==null||empty(user.getUID()))
               return;
            currentUid=user.getUID();
            writeText(LOGIN_FILE,currentUid);
            Log.i(TAG,"QuickSDK login succeeded");
         }

         @Override
         public void onCancel()
         {
            loginInFlight=false;
            Log.i(TAG,"QuickSDK login canceled");
         }

         @Override
         public void onFailed(String message,String trace)
         {
            loginInFlight=false;
            Log.e(TAG,"QuickSDK login failed: "+safe(message));
         }
      })
      .setLogoutNotifier(new LogoutNotifier()
      {
         @Override
         public void onSuccess()
         {
            loginInFlight=false;
            // Reset so the next resume tries automatic login again.
            autoLoginAttempted=false;
            currentUid="";
            writeText(LOGIN_FILE,LOGOUT_MARKER);
            Log.i(TAG,"QuickSDK logout succeeded");
         }

         @Override
         public void onFailed(String message,String trace)
         {
            Log.e(TAG,"QuickSDK logout failed: "+safe(message));
         }
      })
      .setSwitchAccountNotifier(new SwitchAccountNotifier()
      {
         @Override
         public void onSuccess(UserInfo user)
         {
            loginInFlight=false;
            autoLoginAttempted=false;
            // The new UID is kept in memory only; the file gets the switch marker, not the UID.
            currentUid=user==null?"":safe(user.getUID());
            writeText(LOGIN_FILE,SWITCH_MARKER);
            Log.i(TAG,"QuickSDK switch account succeeded");
         }

         @Override
         public void onCancel() { }

         @Override
         public void onFailed(String message,String trace)
         {
            Log.e(TAG,"QuickSDK switch account failed: "+safe(message));
         }
      })
      .setPayNotifier(new PayNotifier()
      {
         @Override
         public void onSuccess(String sdkOrderId,String cpOrderId,String extrasParams)
         {
            Log.i(TAG,"QuickSDK payment succeeded: "+safe(cpOrderId));
         }

         @Override
         public void onCancel(String cpOrderId)
         {
            Log.i(TAG,"QuickSDK payment canceled: "+safe(cpOrderId));
         }

         @Override
         public void onFailed(String cpOrderId,String message,String trace)
         {
            Log.e(TAG,"QuickSDK payment failed: "+safe(message));
         }
      })
      .setExitNotifier(new ExitNotifier()
      {
         @Override
         public void onSuccess()
         {
            if(gameActivity!=null)
               gameActivity.finish();
         }

         @Override
         public void onFailed(String message,String trace)
         {
            Log.e(TAG,"QuickSDK exit failed: "+safe(message));
         }
      });
   }

   private final Runnable commandPoller=new Runnable()
   {
      @Override
      public void run()
      {
         try
         {
            File command=bridgeFile(COMMAND_FILE);
            if(command.exists())
            {
               String text=readText(command);
               // A failed delete is logged and the command still runs; the file then stays in
               // place and is read again on the next tick.
               if(!command.delete())
                  Log.w(TAG,"Could not delete processed command");
               // Empty or malformed text makes JSONObject throw, which the catch below logs; the
               // file is already gone by then.
               execute(new JSONObject(text));
            }
         }
         catch(Throwable error)
         {
            Log.e(TAG,"Command failed",error);
         }
         // Rescheduled after every tick, because the catch takes any Throwable.
         handler.postDelayed(this,500);
      }
   };

   private void execute(JSONObject command) throws Exception
   {
      // The command file is already deleted, so a command that arrives with no activity is lost.
      if(gameActivity==null)
         return;
      // Unknown actions are ignored, and role and pay also need a "data" object; for example
      // {"action":"pay"} does nothing.
      String action=command.optString("action");
      JSONObject data=command.optJSONObject("data");
      if("login".equals(action))
      {
         // A manual request skips the autoLoginAttempted check but still needs SDK ready, a
         // resumed activity and no login in flight.
         requestLogin(false);
      }
      else if("logout".equals(action))
      {
         User.getInstance().logout(gameActivity);
      }
      else if("exit".equals(action))
      {
         Sdk.getInstance().exit(gameActivity);
      }
      else if("role".equals(action)&&data!=null)
      {
         User.getInstance().setGameRoleInfo(gameActivity,role(data),false);
      }
      else if("pay".equals(action)&&data!=null)
      {
         pay(data);
      }
   }

   private void requestLogin(boolean automaticAttempt)
   {
      if(!sdkReady||gameActivity==null||!activityResumed||loginInFlight)
         return;
      if(automaticAttempt)
      {
         // Only automatic attempts count toward the once-per-cycle limit.
         if(autoLoginAttempted)
            return;
         autoLoginAttempted=true;
      }

      loginInFlight=true;
      String message=automaticAttempt
         ? "Opening QuickSDK login automatically"
         : "Opening QuickSDK login";
      try
      {
         Log.i(TAG,message);
         User.getInstance().login(gameActivity);
      }
      catch(Throwable error)
      {
         // Cleared on a throw because no notifier will fire to clear it.
         loginInFlight=false;
         Log.e(TAG,"Could not open QuickSDK login",error);
      }
   }

   public static String getCurrentUid()
   {
      return currentUid;
   }

   public static void setCurrentUid(String uid)
   {
      // Null is stored as an empty string.
      currentUid=safe(uid);
   }

   private void scheduleAutoLogin()
   {
      handler.postDelayed(new Runnable()
      {
         @Override
         public void run()
         {
            requestLogin(true);
         }
      },500);
   }

   private void pay(JSONObject data)
   {
      // Each missing or blank field gets a fallback; with no orderId, the current time in
      // milliseconds becomes the order ID.
      String orderId=nonEmpty(data.optString("orderId",""),Long.toString(System.currentTimeMillis()));
      String propId=nonEmpty(data.optString("propId",""),"1");
      String propName=nonEmpty(data.optString("propName",""),"钻石");
      String description=nonEmpty(data.optString("goodsDesc",""),propName);
      // A missing or non-numeric paySum gives 0, which is used for both price and amount with a
      // count of 1.
      double amount=data.optDouble("paySum",0);
      OrderInfo order=new OrderInfo();
      order.setCpOrderID(orderId);
      order.setGoodsID(propId);
      order.setGoodsName(propName);
      order.setGoodsDesc(description);
      order.setCount(1);
      order.setPrice(amount);
      order.setAmount(amount);
      order.setCallbackUrl(data.optString("callbackURL",""));
      // The fallback runs from extrasParams to passId to a fixed string.
      order.setExtrasParams(nonEmpty(data.optString("extrasParams",""),nonEmpty(data.optString("passId",""),"透传参数")));
      Payment.getInstance().pay(gameActivity,order,role(data));
   }

   private static String nonEmpty(String value,String fallback)
   {
      // Whitespace-only input counts as empty, but a non-blank value is returned untrimmed, so " 5
      // " stays " 5 ".
      return value==null||value.trim().length()==0?fallback:value;
   }

   /**
    * Builds the role for both the role command and pay, with a fixed default for every field.
    */
   private GameRoleInfo role(JSONObject data)
   {
      GameRoleInfo role=new GameRoleInfo();
      // serverId takes precedence over ServerID, and "1" is used if both are blank.
      role.setServerID(nonEmpty(data.optString("serverId",""),nonEmpty(data.optString("ServerID",""),"1")));
      role.setServerName(nonEmpty(data.optString("serverName",""),"火星服务器"));
      role.setGameRoleName(nonEmpty(data.optString("nickname",""),"裁决之剑"));
      role.setGameRoleID(nonEmpty(data.optString("userId",""),"1121121"));
      role.setGameUserLevel(nonEmpty(data.optString("lv",""),"12"));
      role.setVipLevel(nonEmpty(data.optString("vip",""),"9"));
      role.setGameBalance(nonEmpty(data.optString("balance",""),"5000"));
      role.setPartyName(nonEmpty(data.optString("partyName",""),"无敌联盟"));
      role.setPartyId(nonEmpty(data.optString("partyId",""),"1100"));
      role.setRoleCreateTime(nonEmpty(data.optString("createTime",""),"1473141432"));
      role.setGameRoleGender(nonEmpty(data.optString("gender",""),"男"));
      role.setGameRolePower(nonEmpty(data.optString("power",""),"38"));
      role.setProfessionId(nonEmpty(data.optString("professionId",""),"38"));
      role.setProfession(nonEmpty(data.optString("profession",""),"法师"));
      role.setPartyRoleId(nonEmpty(data.optString("partyRoleId",""),"11"));
      role.setPartyRoleName(nonEmpty(data.optString("partyRoleName",""),"帮主"));
      role.setFriendlist(nonEmpty(data.optString("friendlist",""),"无"));
      return role;
   }

   private void writeText(String fileName,String value)
   {
      try
      {
         // Opened with append false, so the file is overwritten each time; errors are logged, not
         // thrown, so notifier callbacks keep running.
         try(FileOutputStream out=new FileOutputStream(bridgeFile(fileName),false))
         {
            out.write(value.getBytes("UTF-8"));
         }
      }
      catch(Throwable error)
      {
         Log.e(TAG,"Could not write "+fileName,error);
      }
   }

   private static String readText(File file) throws Exception
   {
      try(FileInputStream in=new FileInputStream(file))
      {
         // The buffer is sized from the file length at read time; if fewer bytes arrive before
         // EOF, only the bytes read are decoded.
         byte[] bytes=new byte[(int)file.length()];
         int total=0;
         while(total<bytes.length)
         {
            int read=in.read(bytes,total,bytes.length-total);
            if(read<0)
               break;
            total+=read;
         }
         return new String(bytes,0,total,"UTF-8");
      }
   }

   private void delete(String fileName)
   {
      File file;
      try
      {
         file=bridgeFile(fileName);
      }
      catch(Exception error)
      {
         Log.e(TAG,"Could not resolve "+fileName,error);
         return;
      }
      // A file that does not exist is not an error.
      if(file.exists()&&!file.delete())
         Log.w(TAG,"Could not delete "+fileName);
   }

   private File bridgeFile(String fileName) throws Exception
   {
      // Resolves to dataDir/unity.game.comgmban/Local Store, creating it on demand; the thrown
      // exception is caught by each caller.
      File root=new File(getApplicationInfo().dataDir,AIR_APPLICATION_ID+File.separator+"Local Store");
      if(!root.exists()&&!root.mkdirs())
         throw new Exception("Could not create AIR storage directory");
      return new File(root,fileName);
   }

   private static boolean empty(String value)
   {
      // Unlike nonEmpty, whitespace counts as a value here.
      return value==null||value.length()==0;
   }

   private static String safe(String value)
   {
      return value==null?"":value;
   }
}
