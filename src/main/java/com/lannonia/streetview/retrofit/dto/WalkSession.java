/*
 * Groups a session id and route id with lists of user ids for members, invitations sent and
 * received, and join requests sent and received. Every list starts empty rather than null.
 */
package com.lannonia.streetview.retrofit.dto;

import java.util.ArrayList;
import java.util.List;

public class WalkSession {

	public Long id;
	public Long route_id;
	public List<Long> users = new ArrayList<Long>();
	public List<Long> invited = new ArrayList<>();
	public List<Long> invitedBy = new ArrayList<>();
    public List<Long> joinRequest = new ArrayList<>();
    public List<Long> joinRequestTo = new ArrayList<>();

}
