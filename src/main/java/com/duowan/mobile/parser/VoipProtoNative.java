/*
 * Declares the native entry points for the call-signalling protocol. nativeParse turns a received
 * packet into a YYVoipProto subclass, and each to* method packs its arguments into an outgoing
 * packet as a byte array. The implementing native library must be loaded before any call, or the
 * JVM throws UnsatisfiedLinkError.
 */
package com.duowan.mobile.parser;

public class VoipProtoNative {

	public static native VoipProtoParser.YYVoipProto nativeParse(
			byte[] byteData);

	public static native byte[] toVoipInviteAnswer(String uuid,
			int to, int sid, int ans);

	public static native byte[] toVoipBye(String uuid,
			int from, int sendto);

	public static native byte[] toVoipInviteReqAck(String uuid,
			int sendto);

	public static native byte[] toVoipInviteAnswerAck(String uuid,
			int from, int sendto);

	public static native byte[] toVoipCheckAck(String uuid,
			int from, int sendto, boolean is_support_video,
			int cpu_freq, String video_codec_list,
			String audio_codec_list, String device_type, String camera);

	public static native byte[] toVoipByeAck(String uuid, int from, int sendto);

	public static native byte[] toVoipInitReq(int[] list_id,
			boolean is_support_video, int mic_status,
			String video_codec_list, String audio_codec_list,
			String device_type, String camera);
	
	public static native byte[] toVoipInitResultAck(String uuid);
}
