/*
 * Defines each gesture action the app can bind as an enum constant. Every constant overrides the
 * same abstract methods: lookups for its type id, display-name and icon resource ids; flags for
 * free-version availability, device support, empty values, uniqueness and whether to close the
 * caller afterwards; and an execute method that runs the action with a Context and a string value.
 * A caller maps a stored numeric id to a constant through getById, which falls back to NO_ACTION,
 * and then calls execute. Most actions build an Intent and start an activity, adding
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. The light, sound and Wi-Fi switches
 * change system state and report it through the private toast helper, and failures surface as
 * CannotExecuteException with a localized message and a short reason code.
 */
package com.beldario.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.taldezo.applocker.AppLockerOverlayView;
import com.taldezo.flashlight.FlashLightService;
import com.taldezo.floatingbutton.FloatingButtonService;
import com.taldezo.lockscreen.LockScreenService;
import com.taldezo.utils.MimeUtils;
import com.telsalor.app.R;
import com.welridor.api.GestureActionTypes;

import java.io.File;
import java.util.List;

/**
 * List of all supported actions.
 * <p>
 * The following checks are performed for each action:
 * <ol>
 * <li>Right of the free version to use the action
 * <li>Supported by the OS
 * <li>Supported by the device
 * <li>Empty value is allowed or not
 * <li>Unique or not unique
 * </ol>
 */
public enum GestureActionType {

	// ///////////////////////////////////////////////////////////////////////////

	OPEN_APP {
		@Override
		public int getDisplayNameResourceId() {
			return R.string.action_type_open_app;
		}

		@Override
		public int getTypeId() {
			// getById returns the first constant whose id matches, in declaration order, so a
			// constant reusing an earlier constant's id is never returned by it.
			return GestureActionTypes.OPEN_APP;
		}

		@Override
		public int getIconResourceId() {
			return android.R.drawable.sym_def_app_icon;
		}

		@Override
		public boolean availableInFreeVersion() {
			return true;
		}

		@Override
		public boolean isSupported(Context context) {
			// Launching a package needs no device feature, so this reports supported everywhere; a
			// missing package is only detected later, in execute.
			return true;
		}

		@Override
		public boolean canHaveEmptyValue() {
			return false;
		}

		@Override
		public boolean isUnique() {
			return false;
		}

		@Override
		public boolean closeAfterAction() {
			// Returning true means a floating button or lock screen that triggered the action is
			// closed once the app has been launched.
			return true;
		}

		@Override
		public void execute(Context context, String value) throws CannotExecuteException {
			// launch app
			PackageManager pm = context.getPackageManager();
			// The value is a package name; getLaunchIntentForPackage returns null when the package
			// is not installed or has no launcher activity, and that case becomes the
			// APP_NOT_FOUND failure instead of a start attempt.
			Intent intent = pm.getLaunchIntentForPackage(value);

			if(intent == null){
				String errMessage = context.getResources().getString(R.string.msg_error_app_not_found);
				throw new CannotExecuteException(errMessage, "APP_NOT_FOUND");
			} else {
				// Activity Context
				if (! (context instanceof Activity)) {
					// Starting an activity from a service or application context requires
					// FLAG_ACTIVITY_NEW_TASK, otherwise the platform refuses the start; setFlags
					// replaces any flags the launch intent already carried.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		}
	},

	// ///////////////////////////////////////////////////////////////////////////

	LOCK_APP {
		@Override
		public int getDisplayNameResourceId() {
			return R.string.action_type_lock_app;
		}

		@Override
		public int getTypeId() {
			return GestureActionTypes.LOCK_APP;
		}

		@Override
		public int getIconResourceId() {
			return R.drawable.lock_app;
		}

		@Override
		public boolean availableInFreeVersion() {
			return true;
		}

		@Override
		public boolean isSupported(Context context) {
			return true;
		}

		@Override
		public boolean canHaveEmptyValue() {
			// An empty value is rejected for this type even though execute never reads the value.
			return false;
		}

		@Override
		public boolean isUnique() {
			return false;
		}

		@Override
		public boolean closeAfterAction() {
			return true;
		}

		@Override
		public void execute(Context context, String value) throws CannotExecuteException {

			// The value is ignored; the whole action is a call to AppLockerOverlayView.hide with
			// false, and nothing here throws CannotExecuteException.
			AppLockerOverlayView.hide(false);

		}
	},

	// ///////////////////////////////////////////////////////////////////////////

	OPEN_URL {
		@Override
	    public int getTypeId() {
	        return GestureActionTypes.OPEN_URL;
	    }
		
		@Override
	    public int getDisplayNameResourceId() {
	        return R.string.action_type_open_url;
	    }

		@Override
		public int getIconResourceId() {
			return R.drawable.web;
		}

		@Override
		public boolean availableInFreeVersion() {
			// Returning false marks this action as unavailable in the free version, the first
			// check listed for every action.
			return false;
		}
		
		@Override
		public boolean isSupported(Context context) {
			return true;
		}
		
		@Override
		public boolean canHaveEmptyValue() {
			return false;
		}
		
		@Override
		public boolean isUnique() {
			return false;
		}
		
		@Override
		public boolean closeAfterAction() {
			return true;
		}
		
		@Override
	    public void execute(Context context, String value) throws CannotExecuteException {
			String url = value;
			if (url == null)
				url = "";
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        // Same rule as OPEN_APP: NEW_TASK is needed when this runs from a service or
	        // application context.
	        if (!(context instanceof Activity)) {
	        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        }
			// The system resolves ACTION_VIEW with this URI to whatever handler is registered for
			// the scheme, usually a browser.
			i.setData(Uri.parse(url));
			context.startActivity(i);
		}
	},
	
	// ///////////////////////////////////////////////////////////////////////////
	
	PHONE_CALL {
		@Override
	    public int getTypeId() {
	        return GestureActionTypes.PHONE_CALL;
	    }

		@Override
	    public int getDisplayNameResourceId() {
	        return R.string.action_type_phone_call;
	    }

		@Override
		public int getIconResourceId() {
			return R.drawable.phone;
		}
		@Override
		public boolean availableInFreeVersion() {
			return true;
		}
		
		@Override
		public boolean isSupported(Context context) {
			// Requires the telephony feature, so a device without a phone radio reports this
			// action as unsupported.
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		}
		
		@Override
		public boolean canHaveEmptyValue() {	
			return false;
		}
		
		@Override
		public boolean isUnique() {
			return false;
		}
		
		@Override
		public boolean closeAfterAction() {
			return true;
		}
		
		@Override
	    public void execute(Context context, String value) throws CannotExecuteException {
		    String number = value;
	        // ACTION_CALL places the call directly instead of opening the dialer, which needs the
	        // CALL_PHONE permission at run time; without it startActivity throws
	        // SecurityException.
	        Intent intent = new Intent(Intent.ACTION_CALL);
			// The value must be non-null, matching canHaveEmptyValue returning false, because trim
			// is called on it directly; e.g. " 5551234 " becomes "tel:5551234".
			String uri = ("tel:" + number.trim());
			intent.setData(Uri.parse(uri));
            // The flag is set after the data, and setFlags does not touch the data, so the order
            // of these steps does not matter.
            if (! (context instanceof Activity)) {
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
			context.startActivity(intent);
		}
	},

	// ///////////////////////////////////////////////////////////////////////////

	OPEN_FILE {
		@Override
	    public int getTypeId() {
	        return GestureActionTypes.OPEN_FILE;
	    }

		@Override
	    public int getDisplayNameResourceId() {
	        return R.string.action_type_open_file;
	    }
		
		@Override
		public int getIconResourceId() {
			return R.drawable.folder_file;
		}
		
		@Override
		public boolean availableInFreeVersion() {
			// Reserved for the paid version, like OPEN_URL and NEW_EMAIL_TO.
			return false;
		}
		
		@Override
		public boolean isSupported(Context context) {
			return true;
		}
		
		@Override
		public boolean canHaveEmptyValue() {
			return false;
		}
		
		@Override
		public boolean isUnique() {
			return false;
		}
		
		@Override
		public boolean closeAfterAction() {
			return true;
		}
		
		@Override
		public void execute(Context context, String value) throws CannotExecuteException {

			// The value is a file system path; existence is checked first so a missing file fails
			// with FILE_NOT_FOUND before any intent is built.
			File file = new File(value);
			if (! file.exists()) {			
				String errMessage = context.getResources().getString(R.string.msg_error_file_not_found);
				throw new CannotExecuteException(errMessage, "FILE_NOT_FOUND");
			} else {
				
				Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (! (context instanceof Activity)) {
	        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                
                // Get file extension
                String name = file.getName();
                // Takes the text after the last dot and lowercases it, e.g. "Report.PDF" gives
                // "pdf"; a name with no dot makes lastIndexOf return -1, so the substring starts
                // at 0 and the whole name is used as the extension.
                String extension = name.substring(name.lastIndexOf('.') + 1);
                extension = extension.toLowerCase();

                // The use of MimeTypeMap works well for most file types, 
                // but there are a few that it doesn't support
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // getMimeTypeFromExtension returns null for an extension it does not know, which
                // triggers the MimeUtils lookup as a second attempt.
                String mimetype = mime.getMimeTypeFromExtension(extension); 
                if (mimetype == null) {
                	mimetype = MimeUtils.guessMimeTypeFromExtension(extension);
                }
                
                // When both lookups return null no viewer can be chosen by type, so the action
                // fails with FILE_TYPE_ERROR and nothing is started.
                if (mimetype == null) {
                	String errMessage = context.getResources().getString(R.string.msg_error_open_file);
                	throw new CannotExecuteException(errMessage, "FILE_TYPE_ERROR");
                } else {
                	// setDataAndType is used because calling setData clears a type set earlier and
                	// setType clears the data, so setting them one after the other would lose one
                	// of them.
                	intent.setDataAndType(Uri.fromFile(file), mimetype);
                    context.startActivity(intent);
                }
			}
		}
	},
	
	// ///////////////////////////////////////////////////////////////////////////
	
	LOCK_SCREEN{
		@Override
	    public int getTypeId() {
	        return GestureActionTypes.LOCK_SCREEN;
	    }
		
		@Override
	    public int getDisplayNameResourceId() {
	        return R.string.action_type_lock_screen;
	    }
		
		@Override
		public int getIconResourceId() {
			return R.drawable.screenlock;
		}
		
		@Override
		public boolean availableInFreeVersion() {
			return true;
		}
		
		@Override
		public boolean isSupported(Context context) {
			return true;
		}
		
		@Override
		public boolean canHaveEmptyValue() {
			return false;
		}
		
		@Override
		public boolean isUnique() {
			// Returning true means, per the abstract contract, that only one rule with this action
			// may exist.
			return true;
		}
		
		@Override
		public boolean closeAfterAction() {
			// Returning true asks the caller to close the floating button or lock screen after
			// this action.
			return true;
		}

		@Override
		public void execute(Context context, String value) throws CannotExecuteException {
			// intentionally does nothing
		}
	},
	
	// ///////////////////////////////////////////////////////////////////////////
	
	NEW_SMS_TO {
		@Override
	    public int getTypeId() {
	        return GestureActionTypes.NEW_SMS_TO;
	    }
		
		@Override
	    public int getDisplayNameResourceId() {
	        return R.string.action_type_sms;
	    }
		
		@Override
		public int getIconResourceId() {
			return R.drawable.sms;
		}
		@Override
		public boolean availableInFreeVersion() {
			return true;
		}
		
		@Override
		public boolean isSupported(Context context) {
			// Same telephony requirement as PHONE_CALL.
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		}
		
		@Override
		public boolean canHaveEmptyValue() {
			// An empty value is allowed here; a value that trims to nothing gives the bare URI
			// "sms:" with no recipient.
			return true;
		}
		
		@Override
		public boolean isUnique() {
			return false;
		}
		
		@Override
		public boolean closeAfterAction() {
			return true;
		}
		
		@Override
		public void execute(Context context, String value) throws CannotExecuteException {
		    String number = value;
			Intent intent = new Intent(Intent.ACTION_VIEW);
            if (! (context instanceof Activity)) {
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
			// e.g. a value of " 5551234" gives "sms:5551234", which ACTION_VIEW hands to the
			// messaging handler for that scheme.
			String uri = "sms:" + number.trim();
			intent.setData(Uri.parse(uri));
			context.startActivity(intent);
	    }
    },
	
	// ///////////////////////////////////////////////////////////////////////////
	
	WHATSAPP_CHAT {
		@Override
	    public int getTypeId() {
	        return GestureActionTypes.WHATSAPP_CHAT;
	    }
		
		@Override
	    public int getDisplayNameResourceId() {
	        return R.string.action_type_whatsapp_chat;
	    }
		
		@Override
		public int getIconResourceId() {
			return R.drawable.whatsapp;
		}
		
		@Override
		public boolean availableInFreeVersion() {
			return true;
		}
		
		@Override
		public boolean isSupported(Context context) {
			// Support depends on whether a launch intent exists for this package, so the action
			// only counts as supported while that app is installed.
			final String whatsApp = "com.whatsapp";
			PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(whatsApp);
			return (intent != null);
		}
		
		@Override
		public boolean canHaveEmptyValue() {
			return false;
		}
		
		@Override
		public boolean isUnique() {
			return false;
		}
		
		@Override
		public boolean closeAfterAction() {
			return true;
		}
		
		@Override
		public void execute(Context context, String value) throws CannotExecuteException {
			// The installed-package check is repeated at execute time, since the result of
			// isSupported may be stale by now; if the package is gone, the action fails with
			// WHATSAPP_NOT_FOUND.
			final String whatsApp = "com.whatsapp";
			PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(whatsApp);
			boolean hasWhatsapp = (intent != null);
			
			if (!hasWhatsapp) {
				String errMessage = context.getResources().getString(R.string.msg_error_app_not_found);
				throw new CannotExecuteException(errMessage, "WHATSAPP_NOT_FOUND");
			}

			String number = String.valueOf(value).trim();
		
			// The smsto: scheme with ACTION_SENDTO asks for a conversation with that number, e.g.
			// "smsto:5551234".
			Uri uri = Uri.parse("smsto:" + number);
            
            Intent whatsAppIntent = new Intent(Intent.ACTION_SENDTO, uri);
            // Limiting resolution to one package means other apps that handle smsto: are not
            // offered.
            whatsAppIntent.setPackage(whatsApp);  //packagename
            
            // The chooser gets an empty title; addFlags keeps the chooser's own flags and only
            // adds NEW_TASK for callers that are not an Activity.
            Intent chooserIntent = Intent.createChooser(whatsAppIntent, "");
            if (! (context instanceof Activity))
            	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
			context.startActivity(chooserIntent);
	    }
    
	},
	
	// ///////////////////////////////////////////////////////////////////////////
	
	NEW_EMAIL_TO {
		@Override
	    public int getTypeId() {
	        return GestureActionTypes.NEW_EMAIL_TO;
	    }

		@Override
	    public int getDisplayNameResourceId() {
	        return R.string.action_type_email;
	    }
		
		@Override
		public int getIconResourceId() {
			return R.drawable.email;
		}
		@Override
		public boolean availableInFreeVersion() {
			return false;
		}
		
		@Override
		public boolean isSupported(Context context) {
			return true;
		}
		
		@Override
		public boolean canHaveEmptyValue() {
			return true;
		}
		
		@Override
		public boolean isUnique() {
			return false;
		}
		
		@Override
		public boolean closeAfterAction() {
			return true;
		}
		
		@Override
		public void execute(Context context, String value) throws CannotExecuteException {

		    // A null value becomes an empty recipient, so the mailto URI then carries no address.
		    String to = value != null ? value.trim() : "";
		    String dialogTitle = context.getResources().getString(R.string.dlg_send_title);
            // Uri.fromParts encodes the address as the scheme-specific part, so characters such as
            // spaces are escaped instead of being parsed as URI syntax.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", to, null));
            // The chooser replaces the original intent, so the flag set below applies to the
            // chooser, which is what gets started.
            emailIntent = Intent.createChooser(emailIntent, dialogTitle);
            
    		// Activity Context
            if (! (context instanceof Activity)) {
            	emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(emailIntent);					
	    }
    },
	
	// ///////////////////////////////////////////////////////////////////////////
	
	CAMERA {
		@Override
	    public int getTypeId() {
	        return GestureActionTypes.CAMERA;
	    }
		
		@Override
	    public int getDisplayNameResourceId() {
	        return R.string.action_type_camera;
	    }
		
		@Override
		public int getIconResourceId() {
			return R.drawable.camera;
		}
		
		@Override
		public boolean availableInFreeVersion() {
			return true;
		}
		
		@Override
		public boolean isSupported(Context context) {
			PackageManager pm = context.getPackageManager();
			// A device with only a front camera still counts as supported.
			return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		}
		
		@Override
		public boolean canHaveEmptyValue() {
			// execute never reads the value, so an empty value is allowed.
			return true;
		}
		
		@Override
		public boolean isUnique() {
			return true;
		}
		
		@Override
		public boolean closeAfterAction() {
			return true;
		}
		
	    @Override
	    public void execute(Context context, String value) throws CannotExecuteException {
	    	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	// Prefer the launch intent of a camera app whose package name contains "android"
	    	PackageManager pm = context.getPackageManager();
	    	// Lists every activity that can handle image capture; the loop below may swap the
	    	// capture intent for the launch intent of one of them.
	    	List<ResolveInfo> listCam = pm.queryIntentActivities(cameraIntent, 0);
	    	if (listCam !=  null) {
	    		for (ResolveInfo res: listCam) {
	    			String packageName = res.activityInfo.packageName;
	    			// This is a plain substring test on the package name; the first package in the
	    			// returned list that contains it and has a launch intent wins.
	    			if (packageName.contains("android")) {
	    				// May return null for a package with no launcher activity; the loop then
	    				// keeps looking, and the capture intent stays as it is.
	    				Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
	    				if (launchIntent != null) {
	    					cameraIntent = launchIntent;
	    					break;
	    				}
	    			}
	            }
	    	}
	    	
    		// Activity Context
	    	if (cameraIntent == null) {
				String errMessage = context.getResources().getString(R.string.msg_error);
				throw new CannotExecuteException(errMessage, "CAMERA_INTENT_NULL");
	    	} else {
	            // If no package matched, the plain ACTION_IMAGE_CAPTURE intent is started; because
	            // startActivity is used rather than a result call, no picture comes back to this
	            // code.
	            if (! (context instanceof Activity)) {
	            	cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            }
	    		context.startActivity(cameraIntent);
	    	}
	    }
	},
	
	// ///////////////////////////////////////////////////////////////////////////
	
	LIGHT_SWITCH {
        @Override
        public int getTypeId() {
            return GestureActionTypes.LIGHT_SWITCH;
        }
        
        @Override
        public int getDisplayNameResourceId() {
            return R.string.action_type_light;
        }
        
        @Override
        public int getIconResourceId() {
            return R.drawable.light;
        }
        
        @Override
        public boolean availableInFreeVersion() {
            return true;
        }
        
        @Override
        public boolean isSupported(Context context) {
            // Support requires a camera flash, which FlashLightService drives.
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        }
        
        @Override
        public boolean canHaveEmptyValue() {
            return true;
        }
        
        @Override
        public boolean isUnique() {
            return true;
        }
        
        @Override
        public boolean closeAfterAction() {
            // Returning false leaves the calling floating button or lock screen open after the
            // toggle.
            return false;
        }
        
        @Override
        public void execute(Context context, String value) throws CannotExecuteException {
			// Reads the current state from FlashLightService, then stops the service if it is on
			// or starts it if it is off.
			boolean enabled = FlashLightService.isOn();
        	if (enabled) {
        		context.stopService(new Intent(context, FlashLightService.class));
        	} else {
        		context.startService(new Intent(context, FlashLightService.class));
        	}
        	// Inverts the value read before the toggle to describe the requested state, e.g. a
        	// light that was on gives the disabled message; FlashLightService is not read again.
        	enabled = (enabled == true ? false : true);

			String message = enabled ? 
					context.getResources().getString(R.string.msg_light_enabled):
			        context.getResources().getString(R.string.msg_light_disabled);
			// The message is shown only for the context types the toast helper handles.
			toast(context, message);
        }
    },

	// ///////////////////////////////////////////////////////////////////////////
    
	SOUND_SWITCH {
        @Override
        public int getTypeId() {
            return GestureActionTypes.SOUND_SWITCH;
        }
        
        @Override
        public int getDisplayNameResourceId() {
            return R.string.action_type_sound;
        }
        
        @Override
        public int getIconResourceId() {
            return R.drawable.mute;
        }
        
        @Override
        public boolean availableInFreeVersion() {
            return true;
        }
        
        @Override
        public boolean isSupported(Context context) {
            return true;
        }
        
        @Override
        public boolean canHaveEmptyValue() {
            return true;
        }
        
        @Override
        public boolean isUnique() {
            return true;
        }
        
        @Override
        public boolean closeAfterAction() {
            return false;
        }
        
        @Override
        public void execute(Context context, String value) throws CannotExecuteException {
        	AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        	
			boolean enabled; // true when the ringer ends up in normal mode
        	// Silent and vibrate both go to normal and report enabled, while normal goes to silent
        	// and reports disabled, so vibrate is never entered from here; any other mode is left
        	// as it is and reported as disabled.
        	switch(am.getRingerMode()) {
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
        		enabled = false;
        		break;
        	default:
        		enabled = false;
        	}
        	
			String message = enabled ? 
					context.getResources().getString(R.string.msg_sound_enabled):
			        context.getResources().getString(R.string.msg_sound_disabled);
			// Same reporting path as the light and Wi-Fi switches.
			toast(context, message);
        }
    },
	
	// ///////////////////////////////////////////////////////////////////////////
    
	BRIGHTNESS_SWITCH {
		
		// variable used to remember the current state 
	    private int brightness_state = 1;
	    // states are:
	    // = 0 - lowest (1)
	    // = 1 - 50% (127)
	    // = 2 - full (255)        
        
        @Override
        public int getTypeId() {
            return GestureActionTypes.BRIGHTNESS_SWITCH;
        }
        
        @Override
        public int getDisplayNameResourceId() {
            return R.string.action_type_bright;
        }
        
        @Override
        public int getIconResourceId() {
            return R.drawable.brightness;
        }
        
        @Override
        public boolean availableInFreeVersion() {
            return true;
        }
        
        @Override
        public boolean isSupported(Context context) {
            return true;
        }
        
        @Override
        public boolean canHaveEmptyValue() {
            return true;
        }
        
        @Override
        public boolean isUnique() {
            return true;
        }
        
        @Override
        public boolean closeAfterAction() {
            // Returning false keeps the caller open, so repeated calls step through the brightness
            // cycle.
            return false;
        }
        
        @Override
        public void execute(Context context, String value) throws CannotExecuteException {
            // brightness_state is held by the enum constant, so it is shared by every caller in
            // the process and starts at 1; successive calls therefore write 255, 1, 127, 255 and
            // so on. The state is never read back from Settings, so a brightness changed elsewhere
            // does not move it.
            if (brightness_state == 0) 
            {
                brightness_state = 1;
                int brightness = (int) 127;
                // Settings.System.SCREEN_BRIGHTNESS takes values from 0 to 255, and writing to
                // Settings.System needs the write-settings permission.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            }
            else if (brightness_state == 1) 
            {
                brightness_state = 2;
                int brightness = (int) 255;
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            }
            else if (brightness_state == 2) 
            {
                brightness_state = 0;
                int brightness = (int) 1; 
                // Unlike the other switches, this one shows no toast after changing the value.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            }

        }
    },
	
	// ///////////////////////////////////////////////////////////////////////////
	
	WIFI_SWITCH {
        @Override
        public int getTypeId() {
            return GestureActionTypes.WIFI_SWITCH;
        }
        
        @Override
        public int getDisplayNameResourceId() {
            return R.string.action_type_wifi;
        }
        
        @Override
        public int getIconResourceId() {
            return R.drawable.wifi;
        }
        
        @Override
        public boolean availableInFreeVersion() {
            return true;
        }
        
        @Override
        public boolean isSupported(Context context) {
			// Support requires the Wi-Fi feature on the device.
			boolean hasWiFI = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
        	return hasWiFI;
        }
        
        @Override
        public boolean canHaveEmptyValue() {
            return true;
        }
        
        @Override
        public boolean isUnique() {
            return true;
        }
        
        @Override
        public boolean closeAfterAction() {
            return false;
        }
        
        @Override
        public void execute(Context context, String value) throws CannotExecuteException {
        	WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        	boolean isEnabled = wifi.isWifiEnabled();
        	// Requests the opposite of the current state; isEnabled is then flipped to match that
        	// request, and the message is chosen from it rather than from a second read of the
        	// Wi-Fi state.
        	wifi.setWifiEnabled(!isEnabled);
        	isEnabled = !isEnabled;

			String message = isEnabled ?
					context.getResources().getString(R.string.msg_wifi_enabled):
					context.getResources().getString(R.string.msg_wifi_disabled);
			toast(context, message);
        }
    },
	
	// ///////////////////////////////////////////////////////////////////////////
	
	NO_ACTION {
        @Override
        public int getTypeId() {
            return GestureActionTypes.NO_ACTION;
        }
        @Override
        public int getDisplayNameResourceId() {
            // The generic error string doubles as this fallback's display name.
            return R.string.msg_error;
        }
        @Override
        public int getIconResourceId() {
			return android.R.drawable.sym_def_app_icon;
        }
		
        @Override
        public boolean availableInFreeVersion() {
            return true;
        }
        
        @Override
        public boolean isSupported(Context context) {
            // This is the only constant whose isSupported always returns false; getById returns it
            // for any id that matches no other constant.
            return false;
        }
        
        @Override
        public boolean canHaveEmptyValue() {
            return true;
        }
        
        @Override
        public boolean isUnique() {
            return true;
        }
        
        @Override
        public boolean closeAfterAction() {
            return false;
        }
        
        @Override
        public void execute(Context context, String value) throws CannotExecuteException {
        	// Running the fallback only shows the generic error message and never throws.
        	String message = context.getResources().getString(R.string.msg_error);
			toast(context, message);
        }
    };
	
	// ///////////////////////////////////////////////////////////////////////////
    
    /**
     * A convenience method to return a GestureActionType by its id.
     */
    public static GestureActionType getById(int id) {
		// Linear scan of values() in declaration order; values() builds a new array on each call.
		// An unmatched id gives NO_ACTION rather than null, so callers need no null check.
		GestureActionType[] types = GestureActionType.values();
		for (GestureActionType action : types) {
			if (action.getTypeId() == id ){
				return action;
			}
		}	
		return NO_ACTION;
	}   
    
	/**
	 * @return the action type id.
	 */
    public abstract int getTypeId();
    
    /**
     * @return the string resource id for the display name for the rule action type.
     */
    public abstract int getDisplayNameResourceId();

	/**
	 * @return the icon associated to the action type.
	 */	
    public abstract int getIconResourceId();
	
	/**
	 * @return true if the rule action is available in the free version and false otherwise.
	 */
	public abstract boolean availableInFreeVersion();
	
    /**
     * @param context for process to determine if it is supported.
     * @return whether this rule action type is supported with this version of the OS and the device.
     */
    public abstract boolean isSupported(Context context);
    
    /**
     * @return true if this action type can have an empty value and false otherwise.
     */
    public abstract boolean canHaveEmptyValue();
    
    /**
     * @return a value that if is true tells you that the rule action should be the only one to accept
     * and that no others can be created later.
     */
    public abstract boolean isUnique();
	
    /**
     * @return a value that if is true tells you that a floating button or a lock screen
     * should be closed after you perform this action rule. 
     */
    public abstract boolean closeAfterAction();
    
	/**
	 * Execute the rule action.
	 * @param context
	 * @param value
	 * @throws CannotExecuteException when it cannot execute an action for any reason.	 
	 */
    public abstract void execute(Context context, String value) throws CannotExecuteException;
	
	/**
	 * Convenience method used to display a Toast.
	 * @param context
	 * @param message
	 */
	private static void toast(final Context context, final String message) {
		// TODO: See if this is a problem with Application Context (when called from other processes).
		if (context instanceof Activity) {
			// An Activity posts the Toast to its UI thread, so the Toast is created there whatever
			// thread execute runs on. A FloatingButtonService or LockScreenService context hands
			// the text to that service's own toast method, and any other context type shows
			// nothing.
			final Activity activity = (Activity) context;
			activity.runOnUiThread(
					new Runnable() {
						public void run() {
							// The captured context is the same Activity, so the Toast is tied to
							// that Activity.
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}
			);
		} else if (context instanceof FloatingButtonService) {
            ((FloatingButtonService) context).toast(message);
		} else if (context instanceof LockScreenService) {
            ((LockScreenService) context).toast(message);
        }
	}
}
