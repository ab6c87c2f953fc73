/*
 * Starts the conversation activity for dialogs the player has not read yet, loads a dialog from an
 * XML resource into a Conversation of pages, and splits long pages to fit the text limit. A loaded
 * Conversation is meant to pass through splitPages once, and splittingComplete makes any later
 * call do nothing. The read check uses the player in the shared registry and is skipped when there
 * is no player.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.norlenex.engine.BaseObject;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public final class ConversationUtils {
	/**
	 * Upper bound on the characters in one page produced by splitPages.
	 */
	private static final int MAX_CHARACTERS_PER_PAGE = 250;
	
	public static class Conversation {
		public ArrayList<ConversationPage> pages = new ArrayList<ConversationPage>();
		public String idn;
		public boolean splittingComplete;
		public boolean oneTime = false;
	}

	public static class ConversationPage {
		public CharSequence text;
		public int imageResource;
		public int bigImageResource;
		public String title;
	}

	/**
	 * Builds the id as level_<level>_dialog_<dialogIdn>, so level 3 and "finish" give
	 * "level_3_dialog_finish", but uses it only for the read check; the activity gets level and
	 * dialogIdn separately. A negative level or a null name skips the check. Returns false only
	 * when the dialog was already read.
	 */
	public static final boolean startDialog(Context context, int level, String dialogIdn) {
		String fullDialogIdn = null;
		if (level > -1 && dialogIdn != null) {
			fullDialogIdn = "level_" + level + "_dialog_" + dialogIdn;		
		}
		
		if (BaseObject.sRegistry.player == null || fullDialogIdn == null || !BaseObject.sRegistry.player.isDialogRead(fullDialogIdn)) {
			Intent intent = new Intent(context, ActivityConversationDialog.class);
			intent.putExtra("level", level);
			intent.putExtra("dialogIdn", dialogIdn);
			
			((Activity) context).startActivityForResult(intent, ObjectRegistry.ACTIVITY_CONVERSATION);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Takes a complete dialog id and uses it as-is, both for the read check and as the
	 * fullDialogIdn extra.
	 */
	public static final boolean startDialog(Context context, String dialogIdn) {
		if (BaseObject.sRegistry.player == null || !BaseObject.sRegistry.player.isDialogRead(dialogIdn)) {
			Intent intent = new Intent(context, ActivityConversationDialog.class);
			intent.putExtra("fullDialogIdn", dialogIdn);
			
			// An Application can't wait for a result, so it starts the conversation as a new task.
			if (context instanceof Application) {
			    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
			    ((Activity) context).startActivityForResult(intent, ObjectRegistry.ACTIVITY_CONVERSATION);
			}
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Splits each page longer than MAX_CHARACTERS_PER_PAGE at the last space that fits into
	 * several pages with the same image and title.
	 */
	public static final void splitPages(Conversation conversation) {
		if (conversation.splittingComplete) return;

		ArrayList<ConversationPage> pages = new ArrayList<ConversationPage>();
		for (ConversationPage page : conversation.pages) {
			// A null text becomes one empty page, and the do-while makes each page yield at least
			// one part.
			String text = page.text == null ? "" : page.text.toString();
			do {
				int end = text.length();
				if (end > MAX_CHARACTERS_PER_PAGE) {
					// Cuts at the last space at or before index 250; with no space, or one at
					// index 0, it cuts hard at 250. A 300-character text whose last fitting space
					// is at 240 gives a 240-character page, then the remainder trimmed to 59
					// characters.
					end = text.lastIndexOf(' ', MAX_CHARACTERS_PER_PAGE);
					if (end <= 0) end = MAX_CHARACTERS_PER_PAGE;
				}
				ConversationPage part = new ConversationPage();
				part.text = text.substring(0, end);
				part.imageResource = page.imageResource;
				part.bigImageResource = page.bigImageResource;
				part.title = page.title;
				pages.add(part);
				text = text.substring(end).trim();
			} while (text.length() > 0);
		}
		conversation.pages = pages;
		conversation.splittingComplete = true;
	}
	
	public static final Conversation loadDialog(String name, Context context) {
		// Resolves an XML resource by name in the app package; an unknown name returns null.
		int resId = context.getResources().getIdentifier(name, "xml", "com.norlenex.castle");

		if (resId != 0) {
			return loadDialog(resId, context);
		}
		
		return null;
	}
	
	public static final Conversation loadDialog(int xmlResource, Context context) {
		Conversation conversation = null;

		XmlResourceParser xml = context.getResources().getXml(xmlResource);

		// Parse the xml
		try {
			int event = xml.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// Each dialog tag starts a new Conversation, so only the last one in the file
					// is returned. A page tag before any dialog tag throws, and the catch below
					// handles it.
					if (xml.getName().equals("dialog")) {
						conversation = new Conversation();
						conversation.idn = context.getResources().getResourceName(xmlResource);
						// Keeps the entry name after the slash, so a resource named
						// "pkg:xml/dialog_fail" gets the idn "dialog_fail".
						conversation.idn = conversation.idn.substring(conversation.idn.lastIndexOf("/") + 1);
						conversation.splittingComplete = false;
						
						for (int i = 0; i < xml.getAttributeCount(); i++) {
							if (xml.getAttributeName(i).equals("oneTime")) {
								conversation.oneTime = xml.getAttributeBooleanValue(i, false);
							}
						}
					} else if (xml.getName().equals("page")) {
						ConversationPage page = new ConversationPage();
						
						for (int i = 0; i < xml.getAttributeCount(); i++) {
							if (xml.getAttributeName(i).equals("image")) {
								// Yields -1 if the attribute is not a resource reference; a page
								// without the attribute keeps 0.
								page.imageResource = xml.getAttributeResourceValue(i, -1);
							}
							
							if (xml.getAttributeName(i).equals("big_image")) {
								page.bigImageResource = xml.getAttributeResourceValue(i, -1);
							}
							
							if (xml.getAttributeName(i).equals("text")) {
								page.text = xml.getAttributeValue(i);
							}
							
							if (xml.getAttributeName(i).equals("title")) {
								page.title = xml.getAttributeValue(i);
							}
						}
						
						conversation.pages.add(page);
						
					}
					break;
				}
				event = xml.next();
			}

		} catch (Exception e) {
			Log.e("LoadDialog", Log.getStackTraceString(e));
		} finally {
			xml.close();
		}

		return conversation;
	}
	
	
	
}
