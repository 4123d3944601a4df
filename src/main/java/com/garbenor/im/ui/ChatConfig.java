package com.garbenor.im.ui;

import android.app.Activity;

import com.garbenor.im.MessageCreator;
import com.garbenor.im.MessageFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide chat settings: how messages are made, which types are photos or can be forwarded,
 * the extensions and expression handlers every chat screen gets, and the screens it opens.
 */
public class ChatConfig {

	public static final int CAMERA_REQUEST_CODE = 0x3001;

	public static MessageCreator messageCreator = new MessageFactory();

	/** Edit-view extensions every chat screen starts with. */
	public static final List<ChatExtension> defaultExtensions = new ArrayList<ChatExtension>();

	/** Expression sources asked for big drawables and told about list scrolling. */
	public static final List<ScrollHandler> scrollHandlers = new ArrayList<ScrollHandler>();

	/** 1: sender info always shown, 2: never, otherwise in group chats only. */
	public static int infoVisibilityMode = 0;

	public static boolean sendPhotoDirectly = true;
	public static boolean photoPreviewEnabled = false;
	public static Class<? extends Activity> photoPreviewActivityClass;
	public static boolean useCustomPictureChoose = false;
	public static boolean useMultiImagePicker = false;
	public static boolean confirmResend = true;
	public static boolean canCapture = true;

	/** Opens http links shown in messages; null hands them to the system. */
	public static Class<? extends Activity> webActivityClass;
	/** Records a video; null uses the system camera. */
	public static Class<? extends Activity> captureActivityClass;

	private static final Set<Integer> photoTypes = new HashSet<Integer>();
	private static final Set<Integer> forwardTypes = new HashSet<Integer>();

	/** Sets the plain text type, which can always be forwarded. */
	public static void init(int textType) {
		forwardTypes.add(textType);
	}

	/** A photo type, shown in the photo viewer and forwardable. */
	public static void addPhotoType(int type) {
		photoTypes.add(type);
		forwardTypes.add(type);
	}

	/** A type whose messages can be forwarded. */
	public static void register(int type) {
		forwardTypes.add(type);
	}

	public static boolean isPhotoType(int type) {
		return photoTypes.contains(type);
	}

	public static boolean canForward(int type) {
		return forwardTypes.contains(type);
	}
}
