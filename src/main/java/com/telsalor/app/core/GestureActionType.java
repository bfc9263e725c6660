/*
 * Defines every kind of action a gesture can trigger as one enum constant that carries both its
 * descriptive flags and its behaviour. getById turns a stored integer id back into a constant and
 * falls back to NO_ACTION when no constant matches. hasPermission reports whether the needed
 * runtime grants or special settings access are present, and requestPermission opens the matching
 * system dialog or settings screen. execute performs the action with a Context and the stored
 * string value, and throws CannotExecuteException with a message and a short code for failures it
 * foresees. The switch actions report their outcome through the toast helper, which picks a
 * display route from the kind of Context passed in.
 */
package com.telsalor.app.core;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.telsalor.app.R;
import com.telsalor.app.applocker.AppLockerOverlayView;
import com.telsalor.app.dialogs.DialogBuilder;
import com.telsalor.app.flashlight.FlashLightService;
import com.telsalor.app.floatingbutton.FloatingButtonService;
import com.telsalor.app.lockscreen.LockScreenService;
import com.telsalor.app.utils.MimeUtils;
import com.telsalor.app.utils.UsageStatsUtils;

import java.io.File;

/**
 * Each of the fifteen constants overrides every abstract method below. The id returned by
 * getTypeId, not the ordinal, is the key getById matches on, so reordering or inserting constants
 * does not change how stored ids resolve.
 */
public enum GestureActionType
{
    /**
     * The action value is a package name passed to getLaunchIntentForPackage. It must be
     * non-empty, since canHaveEmptyValue returns false.
     */
    OPEN_APP
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.OPEN_APP;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_open_app;
        }

        @Override
        public int getIconResourceId()
        {
            return android.R.drawable.sym_def_app_icon;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return true;
        }

        @Override
        public boolean isUnique()
        {
            return false;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return false;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            // The result is null when no package by that name is installed or it has no launcher
            // activity. That case becomes an APP_NOT_FOUND error instead of a failed start.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(actionValue);
            if (intent == null)
            {
                String error = context.getResources().getString(R.string.msg_error_app_not_found);
                throw new CannotExecuteException(error, "APP_NOT_FOUND");
            }
            // Starting an activity from a context that is not an Activity, such as a service,
            // requires FLAG_ACTIVITY_NEW_TASK, or the platform throws on startActivity. The same
            // check guards most launches in this enum.
            if (!(context instanceof Activity))
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            return true;
        }

        @Override
        public void requestPermission(Activity activity)
        {

        }

    },
    /**
     * Ignores its action value: execute only calls AppLockerOverlayView.hide(false). Two separate
     * grants gate this type, and hasPermission checks both of them.
     */
    LOCK_APP
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.LOCK_APP;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_lock_app;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.lock_app;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return true;
        }

        @Override
        public boolean isUnique()
        {
            return false;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return false;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return false;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
           AppLockerOverlayView.hide(false);

        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            // A true result from UsageStatsUtils.UsageStatsRequired is treated as a grant still
            // outstanding, and so is a missing overlay permission on API 23 and later.
            // hasPermission returns true only when neither flag is set.
            boolean usageStatsStatus = UsageStatsUtils.UsageStatsRequired(activity);
            boolean displayOverAppsStatus = false;

            // Below API 23, drawing over other apps needs no runtime grant, so the overlay flag
            // stays false there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity))
            {
                displayOverAppsStatus = true;
            }

            return !usageStatsStatus && !displayOverAppsStatus;
        }

        @Override
        public void requestPermission(Activity activity)
        {
            boolean usageStatsStatus = UsageStatsUtils.UsageStatsRequired(activity);
            boolean displayOverAppsStatus = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity))
            {
                displayOverAppsStatus = true;
            }

            // At most one dialog opens per call. When both grants are outstanding the usage stats
            // dialog wins, and the overlay dialog appears only on a later call, once the usage
            // flag is clear.
            if (usageStatsStatus)
                UsageStatsUtils.usageStatsDialog(activity);

            else if (displayOverAppsStatus)
                DialogBuilder.overlayPermissionDialog(activity);
        }





    },
    /**
     * The action value is a web address and must be non-empty.
     */
    OPEN_URL
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.OPEN_URL;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_open_url;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.web;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return true;
        }

        @Override
        public boolean isUnique()
        {
            return false;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return false;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {

            if (actionValue == null)
            {
                actionValue = "";
            }
            if (!actionValue.startsWith("http://") && !actionValue.startsWith("https://"))
            {
                actionValue = "http://" + actionValue;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!(context instanceof Activity))
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setData(Uri.parse(actionValue));
            context.startActivity(intent);

        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            return true;
        }

        @Override
        public void requestPermission(Activity activity)
        {

        }

    },
    /**
     * Places the call directly with ACTION_CALL rather than opening a dialer, which is why
     * CALL_PHONE is part of the permission check. isSupported offers this type only on devices
     * with telephony.
     */
    PHONE_CALL
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.PHONE_CALL;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_phone_call;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.phone;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }

        @Override
        public boolean isUnique()
        {
            return false;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return false;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // trim is called on the value directly, so the value must be non-null.
            // canHaveEmptyValue is false for this type. Spaces around the number are stripped, so
            // " 555 " becomes the URI tel:555.
            intent.setData(Uri.parse("tel:" + actionValue.trim()));

            if (!(context instanceof Activity))
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // When CALL_PHONE is not granted, ACTION_CALL fails with a SecurityException. That
            // exception is converted into a CannotExecuteException with code NO_PERM_CALL, so it
            // reaches callers the same way other action failures do.
            try
            {
                context.startActivity(intent);
            }
            catch (SecurityException e)
            {
                throw new CannotExecuteException("No permission", "NO_PERM_CALL");
            }
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            // Below API 23 permissions are granted at install time, so there is nothing to check
            // at runtime. The other runtime-permission checks below return early the same way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return true;
            }
            // Both the contacts-read and the call permission must be granted. If either is
            // missing, the result is false.
            return (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
        }

        @Override
        public void requestPermission(Activity activity)
        {
            // Both permissions are asked for in one system dialog with request code 1. Every
            // requestPermissions call in this enum uses 1, so the activity's result callback
            // cannot tell from the code alone which action asked.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}, 1);
        }

    },
    /**
     * The action value names a file in the app's private files directory, optionally followed by a
     * stored MIME type. The file is handed to a viewer through a FileProvider content URI.
     */
    OPEN_FILE
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.OPEN_FILE;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_open_file;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.folder_file;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return true;
        }

        @Override
        public boolean isUnique()
        {
            return false;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return false;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return false;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            //we extract filename from the action value
            //if filename includes mime type, its saved in "filename_mimetype:type/subtype" format
            String fileName = actionValue;
            String mimeType = null;
            // The marker "_mimetype:" is 10 characters long, hence the +10. Example:
            // "report.pdf_mimetype:application/pdf" gives fileName "report.pdf" and mimeType
            // "application/pdf". The value is split at the first occurrence of the marker.
            if (actionValue.contains("_mimetype:"))
            {
                fileName = actionValue.substring(0, actionValue.indexOf("_mimetype:"));
                mimeType = actionValue.substring(actionValue.indexOf("_mimetype:") + 10);
            }
            // The name is resolved relative to getFilesDir, so a stored value is a name or
            // relative path, not an absolute path.
            File file = new File(context.getFilesDir() + "/" + fileName);
            if (!file.exists())
            {
                String error = context.getResources().getString(R.string.msg_error_file_not_found);
                throw new CannotExecuteException(error, "FILE_NOT_FOUND");
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            //mime type wasnt saved in action value, try to extract it
            if (mimeType == null)
            {
                // The extension is everything after the last dot, lower-cased. "Photo.JPG" looks
                // up "jpg", and "a.tar.gz" looks up "gz". A name with no dot skips the lookup and
                // leaves mimeType null, which leads to FILE_TYPE_ERROR.
                String name = file.getName();
                if (name.indexOf('.') != -1)
                {
                    String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                    // The platform MimeTypeMap is tried first.
                    // MimeUtils.guessMimeTypeFromExtension is used only when the platform has no
                    // mapping for the extension.
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (mimeType == null)
                    {
                        mimeType = MimeUtils.guessMimeTypeFromExtension(extension);
                    }
                }
            }
            //mime type still not found, fail
            if (mimeType == null)
            {
                String error = context.getResources().getString(R.string.msg_error_open_file);
                throw new CannotExecuteException(error, "FILE_TYPE_ERROR");
            }

            // The authority string must match a FileProvider declared in the app manifest, and the
            // file must lie under a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
            // the content URI. NEW_TASK is added here whatever the context type.
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.telsalor.app.provider", file), mimeType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return true;
            }
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public void requestPermission(Activity activity)
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

    },
    /**
     * Unique, needs no permission, and requires a non-empty value according to canHaveEmptyValue.
     */
    LOCK_SCREEN
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.LOCK_SCREEN;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_lock_screen;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.screenlock;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return true;
        }

        @Override
        public boolean isUnique()
        {
            return true;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return false;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            return true;
        }

        @Override
        public void requestPermission(Activity activity)
        {

        }

    },
    /**
     * Opens an SMS composer through ACTION_VIEW on an sms: URI. An empty value is allowed and
     * gives the URI "sms:" with no recipient.
     */
    NEW_SMS_TO
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.NEW_SMS_TO;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_sms;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.sms;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }

        @Override
        public boolean isUnique()
        {
            return false;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return true;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            if (!(context instanceof Activity))
            {
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // trim strips spaces around the number. The value must be non-null here, so a blank
            // value has to arrive as an empty string.
            smsIntent.setData(Uri.parse("sms:" + actionValue.trim()));
            context.startActivity(smsIntent);

        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return true;
            }
            // Only contacts-read access is checked. The message is composed in another app through
            // ACTION_VIEW, so no SMS permission is involved.
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public void requestPermission(Activity activity)
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }

    },
    /**
     * isSupported returns false on every device, so this type always reports itself unsupported.
     * execute still runs against the hard-coded package when it is called.
     */
    WHATSAPP_CHAT
    {

        @Override
        public int getTypeId()
        {
            return GestureActionTypes.WHATSAPP_CHAT;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_whatsapp_chat;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.whatsapp;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return false;
        }

        @Override
        public boolean isUnique()
        {
            return false;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return false;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            // The app counts as present when the hard-coded package has a launch intent. Without
            // one, a dedicated error code is thrown before any intent is built.
            boolean isInstalled = (context.getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null);
            if (!isInstalled)
            {
                String error = context.getResources().getString(R.string.msg_error_app_not_found);
                throw new CannotExecuteException(error, "WHATSAPP_NOT_FOUND");
            }

            // String.valueOf turns a null value into the text "null", so building the URI never
            // dereferences null. The trimmed value forms an smsto: URI.
            Uri smsUri = Uri.parse("smsto:" + String.valueOf(actionValue).trim());
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            smsIntent.setPackage("com.whatsapp");
            // ACTION_SENDTO is limited to the one package with setPackage and then wrapped in a
            // chooser with an empty title. NEW_TASK goes on the chooser because that is the intent
            // actually started.
            Intent sendIntent = Intent.createChooser(smsIntent, "");
            if (!(context instanceof Activity))
            {
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(sendIntent);
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            return true;
        }

        @Override
        public void requestPermission(Activity activity)
        {

        }

    },
    /**
     * Opens a mail composer addressed to the value. An empty value is allowed and leaves the
     * recipient blank.
     */
    NEW_EMAIL_TO
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.NEW_EMAIL_TO;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_email;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.email;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return true;
        }

        @Override
        public boolean isUnique()
        {
            return false;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return false;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return true;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            // Null and whitespace-only values both end up as an empty address.
            actionValue = (actionValue != null) ? actionValue.trim() : "";
            String title = context.getResources().getString(R.string.dlg_send_title);
            // fromParts encodes the address as the scheme-specific part of a mailto URI, so
            // characters such as spaces or '#' are escaped rather than splitting the URI.
            // ACTION_SENDTO on a mailto URI matches only apps that handle that scheme.
            Uri email = Uri.fromParts("mailto", actionValue, null);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, email);
            // The chooser, titled with dlg_send_title, is the intent that gets started, so the
            // task flag is set on it rather than on the inner intent.
            Intent chooser = Intent.createChooser(emailIntent, title);
            if (!(context instanceof Activity))
            {
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return true;
            }
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public void requestPermission(Activity activity)
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }

    },

    /**
     * Launches the default camera app. The type is unique, takes no value, and is supported when
     * the device has either a back or a front camera.
     */
    CAMERA
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.CAMERA;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_camera;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.camera;
        }

        @Override
        public boolean isSupported(Context context)
        {
            PackageManager pm = context.getPackageManager();
            return (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
        }

        @Override
        public boolean isUnique()
        {
            return true;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return true;
        }

        @Override
        public boolean closeAfterAction()
        {
            return true;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The default camera handler is looked up for the capture action, then started as a
            // plain launcher entry. That way the camera opens as an app rather than for a single
            // capture result. With no camera handler there is no intent to start.
            ResolveInfo defaultApp = context.getPackageManager().resolveActivity(intent, 0);
            Intent newIntent = null;
            if (defaultApp != null)
            {
                newIntent = new Intent();
                newIntent.setComponent(new ComponentName(defaultApp.activityInfo.packageName, defaultApp.activityInfo.name));
                newIntent.setAction(Intent.ACTION_MAIN);
                newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            // This reassignment discards the capture intent. From here on, only the launcher-style
            // intent built above, or null, is considered.
            intent = newIntent;
            if (intent != null)
            {
                if (!(context instanceof Activity))
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            else
            {
                String error = context.getResources().getString(R.string.msg_error);
                throw new CannotExecuteException(error, "CAMERA_INTENT_NULL");
            }
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            return true;
        }

        @Override
        public void requestPermission(Activity activity)
        {

        }

    },

    /**
     * Toggles the flashlight by starting or stopping FlashLightService and reports the result with
     * a toast. closeAfterAction is false for this and the other switch types.
     */
    LIGHT_SWITCH
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.LIGHT_SWITCH;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_light;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.light;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        }

        @Override
        public boolean isUnique()
        {
            return true;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return true;
        }

        @Override
        public boolean closeAfterAction()
        {
            return false;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            // The on/off state is read from FlashLightService.isOn rather than kept here. For
            // example, isOn true leads to stopService and the "disabled" message.
            boolean wasOn = FlashLightService.isOn();
            if (wasOn)
            {
                context.stopService(new Intent(context, FlashLightService.class));
            }
            else
            {
                context.startService(new Intent(context, FlashLightService.class));
            }
            // The message is chosen from the state read before the change: wasOn false means the
            // light has just been switched on.
            toast(context, (!wasOn) ? context.getResources().getString(R.string.msg_light_enabled) : context.getResources().getString(R.string.msg_light_disabled));
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return true;
            }
            // Only the camera permission is checked for this type.
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public void requestPermission(Activity activity)
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        }

    },

    /**
     * Toggles the ringer between normal and silent. Vibrate counts as muted and is switched to
     * normal.
     */
    SOUND_SWITCH
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.SOUND_SWITCH;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_sound;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.mute;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return true;
        }

        @Override
        public boolean isUnique()
        {
            return true;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return true;
        }

        @Override
        public boolean closeAfterAction()
        {
            return false;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = am.getRingerMode();
            boolean enabled;
            // Silent and vibrate both go to normal and report enabled. Normal goes to silent and
            // falls through into default, which reports disabled. Any other mode is left unchanged
            // and also reports disabled.
            switch (ringerMode)
            {
                case AudioManager.RINGER_MODE_SILENT:
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    enabled = true;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    enabled = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                default:
                    enabled = false;
            }
            toast(context, (enabled) ? context.getResources().getString(R.string.msg_sound_enabled) : context.getResources().getString(R.string.msg_sound_disabled));
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return true;
            }
            // From API 23, changing system settings needs the write-settings grant. From API 24,
            // notification policy access is checked as well, because changing the ringer into
            // silent mode can require it there.
            boolean canWrite = Settings.System.canWrite(activity);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // On API 24 and later both grants must hold; if either is missing, the result is
                // false.
                if (!(canWrite && notificationManager.isNotificationPolicyAccessGranted()))
                {
                    canWrite = false;
                }
            }
            return canWrite;

        }

        @Override
        public void requestPermission(Activity activity)
        {

            // Only one settings screen opens per call. The write-settings screen for this package
            // comes first, and the notification policy screen is reached only once write access is
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity))
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI points the settings screen at this app's own entry instead of a
                // list of apps.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }

            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

                if (!notificationManager.isNotificationPolicyAccessGranted())
                {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    activity.startActivity(intent);

                }
            }



        }

    },

    /**
     * Cycles the screen brightness through three fixed levels written to
     * Settings.System.SCREEN_BRIGHTNESS, whose range is 0 to 255. Writing that setting requires
     * the write-settings grant checked in hasPermission.
     */
    BRIGHTNESS_SWITCH
    {
        // The field lives on the single enum constant, so every caller in the process shares it.
        // It is held only in memory: it restarts at 1 in each new process and never reads the
        // current screen brightness.
        private int brightness_state = 1; // state 0 - low, state 1 - middle, state 2 - high
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.BRIGHTNESS_SWITCH;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_bright;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.brightness;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return true;
        }

        @Override
        public boolean isUnique()
        {
            return true;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return true;
        }

        @Override
        public boolean closeAfterAction()
        {
            return false;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            // Each branch first advances the state and then writes the level that state names.
            // From the initial 1, the first call writes 255 and sets 2, the next writes 1 and sets
            // 0, and the next writes 127 and sets 1, after which the cycle repeats. So the first
            // call after start-up always sets full brightness.
            if (brightness_state == 0) {
                brightness_state = 1;
                Settings.System.putInt (context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,127);
            }
            else if(brightness_state == 1){
                brightness_state = 2;
                Settings.System.putInt(context.getContentResolver(),
                     Settings.System.SCREEN_BRIGHTNESS, 255);
            }
            else if(brightness_state == 2){
                brightness_state = 0;
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 1);
            }

            

        }


        @Override
        public boolean hasPermission(Activity activity)
        {
            // On API 23 and later the write-settings grant is the only requirement for this type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return true;
            }
            else return Settings.System.canWrite(activity);

            
        }


        @Override
        public void requestPermission(Activity activity)
        {

            // Opens this package's write-settings screen on every call, whether or not access is
            // already granted.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);

        }


    }
    ,
    /**
     * Flips Wi-Fi on or off through WifiManager. There is no permission step, since hasPermission
     * always returns true.
     */
    WIFI_SWITCH
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.WIFI_SWITCH;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.action_type_wifi;
        }

        @Override
        public int getIconResourceId()
        {
            return R.mipmap.wifi;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
        }

        @Override
        public boolean isUnique()
        {
            return true;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return true;
        }

        @Override
        public boolean closeAfterAction()
        {
            return false;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
            // The new state is the inverse of the one read here. The toast text is chosen from
            // that same earlier reading, not from a fresh query after setWifiEnabled.
            boolean wasEnabled = wifiManager.isWifiEnabled();
            wifiManager.setWifiEnabled(!wasEnabled);
            toast(context, (!wasEnabled) ? context.getResources().getString(R.string.msg_wifi_enabled) : context.getResources().getString(R.string.msg_wifi_disabled));
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            return true;
        }

        @Override
        public void requestPermission(Activity activity)
        {

        }

    },

    /**
     * The fallback that getById returns for an id no other constant matches. It reports itself
     * unsupported, uses the generic error string as its name, and on execute only shows that
     * error.
     */
    NO_ACTION
    {
        @Override
        public int getTypeId()
        {
            return GestureActionTypes.NO_ACTION;
        }

        @Override
        public int getDisplayNameResourceId()
        {
            return R.string.msg_error;
        }

        @Override
        public int getIconResourceId()
        {
            return android.R.drawable.sym_def_app_icon;
        }

        @Override
        public boolean isSupported(Context context)
        {
            return false;
        }

        @Override
        public boolean isUnique()
        {
            return true;
        }

        @Override
        public boolean availableInFreeVersion()
        {
            return true;
        }

        @Override
        public boolean canHaveEmptyValue()
        {
            return true;
        }

        @Override
        public boolean closeAfterAction()
        {
            return false;
        }

        @Override
        public void execute(Context context, String actionValue) throws CannotExecuteException
        {
            toast(context, context.getResources().getString(R.string.msg_error));
        }

        @Override
        public boolean hasPermission(Activity activity)
        {
            return true;
        }

        @Override
        public void requestPermission(Activity activity)
        {

        }

    };

    /**
     * A linear scan over values() comparing getTypeId, where the first match in declaration order
     * wins. An id that no constant returns yields NO_ACTION, so this method never returns null.
     */
    public static GestureActionType getById(int typeId)
    {
        for (GestureActionType gestureActionType : GestureActionType.values())
        {
            if (gestureActionType.getTypeId() == typeId)
            {
                return gestureActionType;
            }
        }

        return NO_ACTION;
    }

    /**
     * The integer id from GestureActionTypes that getById matches against. This id, not the enum
     * ordinal, identifies a constant.
     */
    public abstract int getTypeId();

    /**
     * The string resource shown as the action's name. NO_ACTION reuses the generic error string.
     */
    public abstract int getDisplayNameResourceId();

    public abstract int getIconResourceId();

    /**
     * A device-capability check: telephony for calls and SMS, a back or front camera for CAMERA, a
     * flash for LIGHT_SWITCH, and Wi-Fi hardware for WIFI_SWITCH. Two constants, WHATSAPP_CHAT and
     * NO_ACTION, return false on every device.
     */
    public abstract boolean isSupported(Context context);

    /**
     * Seven constants return true: LOCK_SCREEN, CAMERA, the four switch types and NO_ACTION.
     */
    public abstract boolean isUnique();           //do not allow multiple gestures with those types

    /**
     * False for LOCK_APP, OPEN_FILE and NEW_EMAIL_TO; every other constant returns true.
     */
    public abstract boolean availableInFreeVersion();

    /**
     * Seven constants return false: OPEN_APP, LOCK_APP, OPEN_URL, PHONE_CALL, OPEN_FILE,
     * LOCK_SCREEN and WHATSAPP_CHAT. Several of their execute methods call trim or string methods
     * on the value directly.
     */
    public abstract boolean canHaveEmptyValue();

    /**
     * False for the four switch types and NO_ACTION, which report their outcome with a toast; true
     * for the other ten constants.
     */
    public abstract boolean closeAfterAction();

    /**
     * Runs the action with the stored value. Failures it foresees are thrown as
     * CannotExecuteException, carrying a message and a short code such as APP_NOT_FOUND or
     * FILE_TYPE_ERROR. The context may be an Activity or a service, which is why most launches add
     * FLAG_ACTIVITY_NEW_TASK when it is not an Activity.
     */
    public abstract void execute(Context context, String actionValue) throws CannotExecuteException;

    /**
     * Checks grants without prompting. requestPermission returns before the user answers the
     * dialog or leaves the settings screen, so hasPermission must be called again afterwards to
     * learn the outcome.
     */
    public abstract boolean hasPermission(Activity activity);

    public abstract void requestPermission(Activity activity);



    /**
     * Routes a short message by context type. An Activity shows a Toast posted to its UI thread,
     * so callers on other threads are covered, and the two services use their own toast methods.
     * Any other kind of context gets no message at all.
     */
    private static void toast(Context context, final String msg)
    {
        if (context instanceof Activity)
        {
            ((Activity)context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if (context instanceof FloatingButtonService)
        {
            ((FloatingButtonService)context).toast(msg);
        }
        else if (context instanceof LockScreenService)
        {
            ((LockScreenService)context).toast(msg);
        }
    }
}
