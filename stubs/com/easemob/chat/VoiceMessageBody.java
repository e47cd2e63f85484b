// Stand-in for the chat SDK's VoiceMessageBody: the recording of a voice message. The app names
// the type only; the chat screen sends and shows no voice messages.
package com.easemob.chat;

public class VoiceMessageBody extends MessageBody {
}
