/*
 * Loads one length-prefixed chunk into memory when built, then decodes standard MIDI track events
 * from it, one per readEvent call. readEvent moves a shared read position forward and remembers
 * the last status byte, so events must be read in order from the start and each call depends on
 * the one before. It returns null once the buffer is used up; release drops the buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one MIDI track chunk and parses its events.
 */

 public final class  MidiTrack{

	 public byte data[];
	 public String chunkId;

	 private byte runningStatus;
	 private int readPos;

	 private int bytesRead, lastCount;
	 /**
	  * Reads a 4-byte chunk ID into chunkId, then a 4-byte big-endian length, then that many
	  * body bytes. For example, length bytes 00 00 01 2C give 300.
	  */
	 public MidiTrack(InputStream inp) throws IOException{

		 byte header[] = new byte[4];
		 inp.read(header);
		 chunkId = new String(header);
		 inp.read(header);
		 int len = ((header[0] & 0xFF) << 24) |
				((header[1] & 0xFF) << 16) |
				((header[2] & 0xFF) << 8) |
				((header[3] & 0xFF));

		 data = new byte[len];
		 bytesRead = 0;
		 lastCount = 0;

		 // One read may return fewer bytes than asked for, so reading repeats until the body is
		 // full or the stream ends.
		 do{
			 lastCount = inp.read(data, bytesRead, data.length-bytesRead);
			 bytesRead += lastCount;
		 }
		 while(lastCount != -1 && bytesRead < data.length);
		 readPos = 0;
	 }

	 public final String toString(){
		 return "ReadTrack "+chunkId+", "+data.length+" bytes";
	 }

	 private byte readByte(){
	         return data[readPos++];
	 }

	 private void readBytes(byte b[], int off, int len){

		 System.arraycopy(data, readPos, b, off, len);

		 readPos += len;

	 }
	 private void readFully(byte b[]){
		 readBytes(b, 0, b.length);
	 }
	 // reads a MIDI variable-length quantity
	 private int readVarLength(){
		 long val;

		 byte b;

		 // Each byte carries seven bits and a set high bit means another follows: bytes 81 00 give
		 // (1 << 7) + 0 = 128, while a first byte below 0x80 is returned as it is.
		 if (((val = readByte()) & 0x80) != 0) {
		     val &= 0x7F;
		     do {
		             val = (val << 7) + ((b = readByte()) & 0x7F);
		     } while ((b & 0x80) != 0);
		 }
		 return (int) val;
	 }
	 
	 private void unreadByte(){
		 readPos--;
	 }
	 
	 public final MidiEvent readEvent(){
		 
		 if(readPos >= data.length) return null;


		 int delta;

		 delta = readVarLength();
			

		 int status;
		 byte b[];
		
		 // A first byte with the high bit clear is data under running status, so it is put back to
		 // be read as data and the last status is reused.
		 if (((status = readByte()) & 0x80) == 0) {
			 unreadByte();
			 status = runningStatus;
		 } else {
			 runningStatus = (byte) status;
		 }
		
		 int H = status&0xF0, L = status&0x0F;
		 
		 int bNum = 0;
		 
		 // The byte is sign-extended, hence the mask; for meta events the type goes in b[0] ahead
		 // of the payload.
		 if((status & 0xFF) == 0xFF){
			 //meta event
			 byte type = this.readByte();
			 int len = this.readVarLength();
			 b = new byte[len+1];

			 b[0] = type;
			 readBytes(b,1,len);
		 }
		 else{
			 switch(H){
				 case 0xC0:
				 case 0xD0:
				 	bNum = 1;
					 break;
				 case 0x80:
				 case 0x90:
				 case 0xA0:
				 case 0xB0:
				 case 0xE0:
					//two data bytes
					 bNum = 2;
					 break;
				 case 0xF0:

					 switch(L){
						 case 0x0:
						 case 0x7:
							//variable length
							 bNum = readVarLength();
							 break;
						 case 0x1:
						 case 0x3:
							 bNum = 1;
							 break;
						 case 0x02:
							bNum = 2;
							 break;
						 case 0x06:
						 case 0x08:
						 case 0x09:
						 case 0x0A:
						 case 0x0B:
						 case 0x0C:
						 case 0x0E:
							//no arguments
							bNum = 0;
							 break;
						 default:
							 throw new RuntimeException("Invalid MIDI byte or broken parser?");
					 }
					 break;
				default:
					throw new RuntimeException("I'm confused");

			}

			 b = new byte[bNum];
			 this.readFully(b);
		 }

		 return new MidiEvent(delta, (byte)status, b);


	 }
	 public final void release(){
		 data = null;
	 }

 }
