/*
 * Turns raw login packets into typed message objects. doDataParser hands the bytes to
 * LoginProto.nativeParse and returns whatever message it builds, and each nested YYLoginProto
 * subclass names its kind through getUri. LoginAckResult turns the integer codes of three kinds of
 * reply (normal login, guest login and server events) into one shared set of outcomes. It also
 * keeps one static flag that is read back only for a successful login. ServerInfo carries a media
 * proxy address and its ports, and it can be passed between Android components as a Parcelable.
 */
package com.duowan.mobile.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoginProtoParser extends BaseNativeParser {

	@Override
	public IProto doDataParser(byte[] data) {
		return LoginProto.nativeParse(data);
	}

	/**
	 * The outcomes after FREEZE_KICK are local states rather than codes from the three tables
	 * below.
	 */
	public static enum LoginAckResult {
		LOGIN_SUCCESS,
		UNKNOWN_ERROR,
		INVALID_REQ,
		PASSWD_ERROR,
		USER_NONEXIST,
		USER_KICK,
		USER_GLOBALBAN,
		USER_FREEZE,
		UDB_NOTENABLE,
		SERVER_UNREACHABLE,
		PROXY_OUT_OF_DATE,
		RETRY_VERIFY,
		RETRY_FREEZE,
		GUEST_ACCOUNT_NOT_AVAILABLE,
		SERVER_BROKEN,
		GLOBAL_BANKICK,
		KICK_OUT,
		FREEZE_KICK,
		
		/**
		 * NETWORK_ERROR is also the fallback that valueOf and guestValueOf give for unknown codes;
		 * TIMEOUT, CANCELED and the two request entries below are never returned by any table
		 * here.
		 */
		NETWORK_ERROR,
		TIMEOUT,
		CANCELED,
		
		IMAGE_CODE_REQ,
		CHECK_DKEY_REQ;
		
		// 设置一个本地状态, 表示当前的成功登陆是否是同一用户成功登陆的
		private static boolean sameUserOnline = false;

		/**
		 * The flag is static, so it is shared by every caller and keeps its last value across
		 * logins until it is set again.
		 */
		public static void setSameUserOnline(boolean sameUserOnline) {
			LoginAckResult.sameUserOnline = sameUserOnline;
		}
		
		/**
		 * This gives the flag only when result is LOGIN_SUCCESS; any other result, null included,
		 * gives false, so callers need no separate success check.
		 */
		public static boolean isSameUserOnline(LoginAckResult result) {
			if (result == LOGIN_SUCCESS) {
				return sameUserOnline;
			}
			return false;
		}

		/**
		 * Maps a normal login reply code. Codes 0 to 12 follow declaration order from
		 * LOGIN_SUCCESS to RETRY_FREEZE, so 3 gives PASSWD_ERROR. Any other code, such as -1 or
		 * 13, hits the default case and gives NETWORK_ERROR, replacing the initial UNKNOWN_ERROR.
		 */
		public static LoginAckResult valueOf(int value) {
			LoginAckResult result = UNKNOWN_ERROR;
			switch (value) {
			case 0:
				result = LOGIN_SUCCESS;
				break;
			case 1:
				result = UNKNOWN_ERROR;
				break;
			case 2:
				result = INVALID_REQ;
				break;
			case 3:
				result = PASSWD_ERROR;
				break;
			case 4:
				result = USER_NONEXIST;
				break;
			case 5:
				result = USER_KICK;
				break;
			case 6:
				result = USER_GLOBALBAN;
				break;
			case 7:
				result = USER_FREEZE;
				break;
			case 8:
				result = UDB_NOTENABLE;
				break;
			case 9:
				result = SERVER_UNREACHABLE;
				break;
			case 10:
				result = PROXY_OUT_OF_DATE;
				break;
			case 11:
				result = RETRY_VERIFY;
				break;
			case 12:
				result = RETRY_FREEZE;
				break;
			default:
				result = NETWORK_ERROR;
				break;
			}
			return result;
		}

		/**
		 * Guest codes agree with valueOf only for 0 to 2. From 3 on they differ: 3 is
		 * UDB_NOTENABLE here but PASSWD_ERROR in valueOf, and 6 is GUEST_ACCOUNT_NOT_AVAILABLE.
		 * Unmatched codes keep the initial NETWORK_ERROR.
		 */
		public static LoginAckResult guestValueOf(int value) {
			LoginAckResult result = NETWORK_ERROR;
			switch (value) {
			case 0:
				result = LOGIN_SUCCESS;
				break;
			case 1:
				result = UNKNOWN_ERROR;
				break;
			case 2:
				result = INVALID_REQ;
				break;
			case 3:
				result = UDB_NOTENABLE;
				break;
			case 4:
				result = SERVER_UNREACHABLE;
				break;
			case 5:
				result = PROXY_OUT_OF_DATE;
				break;
			case 6:
				result = GUEST_ACCOUNT_NOT_AVAILABLE;
				break;
			}
			return result;
		}

		/**
		 * Server event codes start at 2: codes 2 to 5 give SERVER_BROKEN, GLOBAL_BANKICK, KICK_OUT
		 * and FREEZE_KICK, while 0, 1 and every other code stay UNKNOWN_ERROR.
		 */
		public static LoginAckResult eventValueOf(int value) {
			LoginAckResult result = UNKNOWN_ERROR;
			switch (value) {
			case 2:
				result = SERVER_BROKEN;
				break;
			case 3:
				result = GLOBAL_BANKICK;
				break;
			case 4:
				result = KICK_OUT;
				break;
			case 5:
				result = FREEZE_KICK;
				break;
			}
			return result;
		}
	}

	/**
	 * Base for login messages; a subclass that does not override getUri reports
	 * INVALID_PROTOCOL_VALUE.
	 */
	public static class YYLoginProto implements IProto {

		public static enum Type {
			INVALID_PROTOCOL_VALUE, LOGIN_ACK, GUEST_LOGIN_ACK, LOGIN_EVENT, 
			SET_MY_STATE_ACK, NOTIFY_ONLINE_STATUS_ACK, IMAGE_CODE_REQ, CHECK_DKEY_REQ;
		}

		@Override
		public Type getUri() {
			return Type.INVALID_PROTOCOL_VALUE;
		}
	}


	// LoginAck Uri:1
	public static class LoginAck extends YYLoginProto {
		public String passport;
		public byte[] cookie;
		public LoginAckResult result;
		public byte[] ticket;
		public String udb;
		public Integer uid; // 用户uid
		public Integer cookie_keyver;
		public Integer server_time; // 服务器时间

		/**
		 * Each entry has its own address, TCP and UDP port lists, and carrier type.
		 */
		public List<ServerInfo> media_proxy_entry;

		/** 图片上传和下载服务器列表 */
		public List<String> picture_upload_url_list;
		public List<String> picture_download_url_list;
		
		public List<String> image_upload_url_list;
		public List<String> image_download_url_list;
		
		public List<String> voice_upload_url_list;
		public List<String> voice_download_url_list;
		
		// 客户端的运营商
		public IspType client_isp;
		
		
		@Override
		public Type getUri() {
			return Type.LOGIN_ACK;
		}
	}

	/**
	 * Has the same fields as LoginAck; only getUri differs, so a guest reply can be told apart
	 * while sharing all field handling.
	 */
	public static class GuestLoginAck extends LoginAck {
		@Override
		public Type getUri() {
			return Type.GUEST_LOGIN_ACK;
		}
	}

	public static class LoginEvent extends YYLoginProto {
		public LoginAckResult event;
		public String kick_note;

		@Override
		public Type getUri() {
			return Type.LOGIN_EVENT;
		}
	}

	public static class SetMyStateAck extends YYLoginProto {
		public static enum Result {
			SUCCESS, SERVER_ERROR;

			/**
			 * Unlike the other code tables, this one returns null for any code other than 0 or 1,
			 * so a switch on the result throws unless it is checked first.
			 */
			public static Result valueOf(int value) {
				Result result = null;
				switch (value) {
				case 0:
					result = SUCCESS;
					break;
				case 1:
					result = SERVER_ERROR;
					break;
				}
				return result;
			}
		}

		public Result result;

		@Override
		public Type getUri() {
			return Type.SET_MY_STATE_ACK;
		}
	}

	// / Server Info ///
	public static class ServerInfo implements Parcelable {
		/**
		 * This field is boxed and writeToParcel unboxes it, so it must be set before parcelling or
		 * a NullPointerException follows.
		 */
		public Integer ipv4;
		public List<Integer> tcp_ports;
		public List<Integer> udp_ports;
		public IspType isp_type;

		/**
		 * Leaves ipv4 and isp_type null; only the two port lists start out empty.
		 */
		public ServerInfo() {
			tcp_ports = new ArrayList<Integer>();
			udp_ports = new ArrayList<Integer>();
		}

		/**
		 * Reads the fields in exactly the order writeToParcel writes them: address, TCP ports, UDP
		 * ports, then carrier code. Changing either side alone breaks the round trip.
		 */
		public ServerInfo(Parcel in) {
			ipv4 = in.readInt();
			tcp_ports = new ArrayList<Integer>();
			in.readList(tcp_ports, Integer.class.getClassLoader());
			udp_ports = new ArrayList<Integer>();
			in.readList(udp_ports, Integer.class.getClassLoader());
			isp_type = IspType.valueOf(in.readInt());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ipv4);
			dest.writeList(tcp_ports);
			dest.writeList(udp_ports);
			// The carrier is stored as its int value and turned back by IspType.valueOf; a null
			// isp_type throws here.
			dest.writeInt(isp_type.value);
		}

		/**
		 * Android looks up this static field to rebuild instances; it delegates to the Parcel
		 * constructor.
		 */
		public static final Parcelable.Creator<ServerInfo> CREATOR = new Parcelable.Creator<ServerInfo>() {
			@Override
			public ServerInfo createFromParcel(Parcel in) {
				return new ServerInfo(in);
			}

			@Override
			public ServerInfo[] newArray(int size) {
				return new ServerInfo[size];
			}
		};
	}
	
	
	/**
	 * 图片验证码请求
	 */
	public static class ImageCodeReq extends YYLoginProto {
		public String pid;
		public String reason;
		public String context;
		public byte[] image;
		
		/**
		 * 从返回的byte数组中解码验证图片, 解码失败时返回null
		 */
		public Bitmap getImageCode() {
			Bitmap bitmap = null;
			try {
				// A null image throws on image.length. The catch covers that as well as decode
				// errors, so the method returns null instead of propagating. decodeByteArray
				// itself also yields null for unreadable data.
				bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			} catch (Throwable e) {
				Logger.e("login", "get ImageCodeReq, but fail to parse", e);
			}
			return bitmap;
		}
		
		@Override
		public Type getUri() {
			return Type.IMAGE_CODE_REQ;
		}
	}
	
	public static class CheckDkeyReq extends YYLoginProto {
		public Integer task_id;
		public Integer uid;
		
		@Override
		public Type getUri() {
			return Type.CHECK_DKEY_REQ;
		}
	}
	
	/**
	 * Has no fields; getUri alone identifies this reply.
	 */
	public static class NotifyOnlineStatusAck extends YYLoginProto {
		@Override
		public Type getUri() {
			return Type.NOTIFY_ONLINE_STATUS_ACK;
		}
	}
}
