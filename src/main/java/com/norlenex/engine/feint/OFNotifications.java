/*
 * Notification delegate that lets OpenFeint show every notification except those in the
 * Achievement category.
 */
package com.norlenex.engine.feint;

import com.openfeint.api.Notification;

public class OFNotifications extends Notification.Delegate
{
		@Override
		public boolean canShowNotification(Notification notification)
		{
			return (notification.getCategory() != Notification.Category.Achievement);
		}
}
