/*
 * Field-only record of one walk's times, deltas, counts, input setting, user, status values and
 * route id, read and written directly through public fields; FriendActivityFragment receives lists
 * of these.
 */
package com.lannonia.streetview.retrofit.dto;

public class UserStat {

	public long user_start_time;
	public long user_end_time;
	public long start_time;
	public long end_time;
	public float start_delta;
	public float end_delta;
	public int num_panoramio;
	public int num_checkpoints;

	public String setting_input_type;
	public String user;
	public int finished_walk;
	public int synced_with_server;
	public long route_id;
	
	public int sharedOnFacebook;

}
