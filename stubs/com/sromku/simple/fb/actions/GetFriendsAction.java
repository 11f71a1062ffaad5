// Stand-in for Simple Facebook 2.x (not served by any registry): the friends request. The app only
// declares a field of this type and asks for friends through SimpleFacebook.getFriends.
package com.sromku.simple.fb.actions;

public class GetFriendsAction {
}
