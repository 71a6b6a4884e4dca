/*
 * Models incoming call-signalling messages. doDataParser passes the raw bytes to
 * VoipProtoNative.nativeParse, which returns one of the YYVoipProto subclasses here, and each
 * subclass names its kind through getUri. Several messages share VoipHeader for the call id and
 * both parties, VoipCapabiliy for media abilities, and LoginProtoParser.ServerInfo for media
 * proxies. Nested enums turn integer codes into replies and protocol versions, with a fixed
 * fallback for unknown codes.
 */
package com.duowan.mobile.parser;

import com.duowan.mobile.protocol.IProto;

import java.util.ArrayList;
import java.util.List;

public class VoipProtoParser extends BaseNativeParser {

	@Override
	public IProto doDataParser(byte[] data) {
		return VoipProtoNative.nativeParse(data);
	}

	/**
	 * It declares no getUri, so every concrete message must supply its own Type; unlike
	 * YYLoginProto, there is no default.
	 */
	public abstract static class YYVoipProto implements IProto {

		public static enum Type {
			/**
			 * INVALID_PROTOCOL_VALUE is not returned by any message class in this file.
			 */
			INVALID_PROTOCOL_VALUE, VOIP_INIT_REQ_ACK, VOIP_CHECK, VOIP_INIT_RESULT, VOIP_INVITE_REQ,
			VOIP_INVITE_REQ_ACK, VOIP_INVITE_ANSWER, VOIP_INVITE_ANSWER_ACK, VOIP_BYE, VOIP_BYE_ACK
		}
	}

	// body 部分
	// Uri:1
	public static class VoipInitReqAck extends YYVoipProto {
		public String uuid;
		public CallProtoVersion peer_proto_ver;

		public static enum CallProtoVersion {
			UnknownProto(0),
			PCProto(1),
			OldProto(2),
			VoIPProto(3);
			
			private int value;
			
			public final int getValue() {
				return value;
			}
			
			private CallProtoVersion(int value) {
				this.value = value;
			}
			
			/**
			 * Codes 1 to 3 map to the constants whose value fields equal them, so 2 gives
			 * OldProto; 0 and any unknown code, such as 7, fall back to UnknownProto.
			 */
			public static CallProtoVersion valueOf(int value) {
				CallProtoVersion result = UnknownProto;
				switch(value) {
				case 1:
					result = PCProto;
					break;
				case 2:
					result = OldProto;
					break;
				case 3:
					result = VoIPProto;
					break;
				}
				return result;
			}
		}

		@Override
		public Object getUri() {
			return Type.VOIP_INIT_REQ_ACK;
		}
	}

	public static class VoipCheck extends YYVoipProto {
		public VoipHeader header;

		@Override
		public Object getUri() {
			return Type.VOIP_CHECK;
		}
	}

	/**
	 * Groups the capability fields that toVoipCheckAck and toVoipInitReq take as separate
	 * arguments.
	 */
	public static class VoipCapabiliy {
		public Boolean is_support_video;
		public Integer cpu_freq;
		public String video_codec_list;
		public String audio_codec_list;
		public String device_type;
		public String camera;

		@Override
		public String toString() {
			return "## VoipCapabiliy ## is_support_video:" + is_support_video + ", cpu_freq:" + cpu_freq
					+ ", vcl:" + video_codec_list + ", acl:" + audio_codec_list + ", dt:" + device_type + ", camera:" + camera;
		}
	}

	public static class VoipInitResult extends YYVoipProto {
		public Integer sid;
		public String uuid;
		public Integer time_stamp;
		public Integer default_frame_trans_mode;
		public Integer default_frame_num_of_low;
		public Integer default_frame_num_of_high;
		public VoipCapabiliy peer_cap;

		/**
		 * Starts as an empty list rather than null.
		 */
		public List<LoginProtoParser.ServerInfo> media_proxy = new ArrayList<LoginProtoParser.ServerInfo>();

		@Override
		public Object getUri() {
			return Type.VOIP_INIT_RESULT;
		}

		@Override
		public String toString() {
			// Prints only the timing and frame settings; sid, uuid, peer capabilities and proxies
			// are left out.
			return "ts:" + time_stamp + ", dftm:" + default_frame_trans_mode + ", dfnol:" + default_frame_num_of_low + ", dfnoh:" + default_frame_num_of_high;
		}
	}

	public static class VoipInviteReq extends YYVoipProto {
		public String uuid;
		public Integer sid;
		public Integer inviter;
		public Integer time_stamp;
		public Integer default_frame_trans_mode;
		public Integer default_frame_num_of_low;
		public Integer default_frame_num_of_high;

		public VoipCapabiliy inviter_cap;

		/**
		 * Starts as an empty list rather than null, as in VoipInitResult.
		 */
		public List<LoginProtoParser.ServerInfo> media_proxy = new ArrayList<LoginProtoParser.ServerInfo>();

		@Override
		public Object getUri() {
			return Type.VOIP_INVITE_REQ;
		}
	}

	public static class VoipInviteReqAck extends YYVoipProto {
		public static enum Reply {
			IDLE(1),
			BUSY(2);
			
			private int value;
			
			public final int getValue() {
				return value;
			}
			
			private Reply(int value) {
				this.value = value;
			}
			
			/**
			 * Only 1 gives IDLE; 2 and every other code, 0 included, are read as BUSY.
			 */
			public static Reply valueOf(int value) {
				Reply reply = BUSY;
				switch(value) {
				case 1:
					reply = IDLE;
					break;
				}
				return reply;
			}
		}

		public Reply reply;
		public String uuid;

		@Override
		public Object getUri() {
			return Type.VOIP_INVITE_REQ_ACK;
		}
	}

	public static class VoipInviteAnswer extends YYVoipProto {
		public static enum Reply {
			ACCEPT(1),
			REJECT(2);
			
			private int value;
			
			public final int getValue() {
				return value;
			}
			
			private Reply(int value) {
				this.value = value;
			}
			
			/**
			 * Only 1 gives ACCEPT; any other code, including 0 or 3, is read as REJECT.
			 */
			public static Reply valueOf(int value) {
				Reply result = REJECT;
				switch(value) {
				case 1:
					result = ACCEPT;
					break;
				}
				return result;
			}
		}
		
		public Reply reply;
		public VoipHeader header;

		@Override
		public Object getUri() {
			return Type.VOIP_INVITE_ANSWER;
		}
	}

	public static class VoipInviteAnswerAck extends YYVoipProto {
		public VoipHeader header;

		@Override
		public Object getUri() {
			return Type.VOIP_INVITE_ANSWER_ACK;
		}
	}

	public static class VoipBye extends YYVoipProto {
		public VoipHeader header;

		@Override
		public Object getUri() {
			return Type.VOIP_BYE;
		}
	}

	public static class VoipByeAck extends YYVoipProto {
		public VoipHeader header;

		@Override
		public Object getUri() {
			return Type.VOIP_BYE_ACK;
		}
	}

	/*** Other Class ***/
	public static class VoipHeader {
		/**
		 * These three fields match the uuid, from and sendto arguments of the VoipProtoNative
		 * builders, such as toVoipBye.
		 */
		public String uuid;
		public Integer from;
		public Integer sendto;

		@Override
		public String toString() {
			return "## VoipHeader ## uuid:" + uuid + ", from:" + from + ", sendto:" + sendto;
		}
	}
}
