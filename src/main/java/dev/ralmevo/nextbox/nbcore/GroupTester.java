/*
 * Callback handed to Nbcore.startAutoTest, also implemented by the native wrapper
 * Nbcore.proxyGroupTester.
 */
package dev.ralmevo.nextbox.nbcore;

public interface GroupTester {
   void pickBySpeed(long groupId, String groupName, String candidates, long limit, int count, boolean apply);

   void testGroup(String group);
}
