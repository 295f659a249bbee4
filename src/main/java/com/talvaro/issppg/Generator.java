/*
 * Builds a passphrase by hashing a session token, a payload and a millisecond timestamp with
 * SHA-256, then mixing ten random bytes into the hash and Base64-encoding it. As a result, the
 * same inputs give a different string on each call.
 */
package com.talvaro.issppg;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "TrulyRandom" })
public class Generator {

	private static Generator instance = null;
	public static Generator getInstance(){
		instance = (instance == null) ? new Generator() : instance;
		return instance;
	}
	
	public String getPasspharse(Date datetime, String data, String sessionToken)throws IllegalArgumentException{
		// A null argument or an empty token throws here instead of being hashed.
		if(datetime == null ||data == null || sessionToken == null || sessionToken.length() <=0){
			throw new IllegalArgumentException("all arguments can't be null and sessionToken can't be empty");
		}
		
		String s = "";
		
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		try {
			// The parts are joined with "#!#", and the date is formatted as 17 digits down to
			// milliseconds. If SHA-256 is unavailable, s is returned unchanged.
			s = getPP(sessionToken +"#!#"+data+"#!#"+dateFmt.format(datetime));
		} catch (NoSuchAlgorithmException e) {
			//never mind
		}
		
		return s;
	}
	
	@SuppressLint("TrulyRandom")
	private String getPP(String data) throws NoSuchAlgorithmException{
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(data.getBytes());
		byte[] hashval = digest.digest();
		
		SecureRandom sr = new SecureRandom();
		byte[] salt1 = sr.generateSeed(5);
		byte[] salt2 = sr.generateSeed(5);
		
		// From the 32-byte hash, the buffer holds 3 hash bytes, 5 salt bytes, 26 hash bytes, 5
		// salt bytes and the last 3 hash bytes, 42 bytes in all. Base64.DEFAULT turns these into
		// 56 characters plus a trailing newline.
		ByteBuffer bf = ByteBuffer.allocate(hashval.length+salt1.length+salt2.length);
		
		// interleave the random salts into the hash at fixed offsets
		int rei = 3;
		bf.put(hashval, 0, rei);
		bf.put(salt1);
		bf.put(hashval, rei, hashval.length-3-rei);		
		rei = hashval.length-3;
		bf.put(salt2);
		bf.put(hashval, rei, hashval.length-rei);
		
		String hashstr =  new String(Base64.encode(bf.array(), Base64.DEFAULT));
		
		bf.clear();
		
		return hashstr;
	}
}
