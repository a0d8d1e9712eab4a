/*
 * Stand-in for Android's hardware-backed key store ("AndroidKeyStore"), which the JVM that runs
 * the app under Robolectric lacks. A JCA provider named "AndroidKeyStore" offering:
 *  - KeyStore "AndroidKeyStore": in memory, holding secret keys by alias (load(null), getKey,
 *    containsAlias, deleteEntry, aliases);
 *  - KeyGenerator "AES": init(KeyGenParameterSpec) takes the spec's alias and key size (read by
 *    reflection, so any class loader's android.security.keystore.KeyGenParameterSpec works);
 *    generateKey() stores the new AES key under that alias. Like Android's, the key shows no
 *    encoded form, so only this provider's cipher takes it; a key made with user authentication
 *    and invalidation by biometric enrollment remembers the fingerprints then enrolled (from
 *    Robolectric's fingerprint manager);
 *  - Cipher "AES/CBC/PKCS7Padding" (the JDK has no PKCS7Padding; for AES it is the JDK's
 *    AES/CBC/PKCS5Padding, which this delegates to). Like Android's, init throws
 *    KeyPermanentlyInvalidatedException for such a key once the enrolled fingerprints differ.
 * Installed just ahead of Bouncy Castle (last if there is none), as Android puts its key store's
 * cipher, so that Cipher.getInstance without a provider finds it for the store's keys.
 * User authentication (the fingerprint) is not enforced: the sensor itself is Robolectric's.
 */
package standin;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AndroidKeyStoreProvider extends Provider {

	/**
	 * Keys live only in this map for the life of the JVM and are shared by every Store. Android's
	 * key store keeps them on the device across restarts of the app.
	 */
	static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<String, SecretKey>();

	public AndroidKeyStoreProvider() {
		super("AndroidKeyStore", 1.0, "Stand-in for Android's key store");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", AesGenerator.class.getName());
		put("Cipher.AES/CBC/PKCS7Padding", Pkcs7Cipher.class.getName());
		put("Cipher.AES/CBC/PKCS7Padding SupportedKeyClasses", StoreKey.class.getName());
	}

	/** Registers the provider once. */
	public static synchronized void install() {
		if (Security.getProvider("AndroidKeyStore") == null)
			Security.insertProviderAt(new AndroidKeyStoreProvider(), java.util.Arrays.asList(Security.getProviders()).indexOf(Security.getProvider("BC")) + 1);
	}

	/** A key in the store: no encoded form; enrollment is the fingerprints enrolled when it was made, or null. */
	static class StoreKey implements SecretKey {
		final SecretKey secret;
		final String enrollment;

		StoreKey(SecretKey secret, String enrollment) {
			this.secret = secret;
			this.enrollment = enrollment;
		}

		public String getAlgorithm() {
			return "AES";
		}

		public String getFormat() {
			return null;
		}

		public byte[] getEncoded() {
			return null;
		}
	}

	/** The ids of the fingerprints enrolled now. */
	static String enrolledFingerprints() {
		StringBuilder sb = new StringBuilder();
		try {
			Object manager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService("fingerprint");
			for (Object f : (java.util.List<?>) manager.getClass().getMethod("getEnrolledFingerprints").invoke(manager))
				sb.append(f.getClass().getMethod("getBiometricId").invoke(f)).append(',');
		} catch (Exception e) {
			throw new IllegalStateException("no fingerprint manager", e);
		}
		return sb.toString();
	}

	public static class Store extends KeyStoreSpi {
		public Key engineGetKey(String alias, char[] password) {
			return KEYS.get(alias);
		}

		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		public Date engineGetCreationDate(String alias) {
			// Gives the time of the call, not the time the key was created, as Android's key store
			// does.
			return KEYS.containsKey(alias) ? new Date() : null;
		}

		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			KEYS.put(alias, (SecretKey) key);
		}

		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException("encoded key entries");
		}

		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException("certificate entries");
		}

		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		public Enumeration<String> engineAliases() {
			return Collections.enumeration(KEYS.keySet());
		}

		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		public int engineSize() {
			return KEYS.size();
		}

		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		public void engineStore(java.io.OutputStream stream, char[] password) {
			throw new UnsupportedOperationException("the Android key store is not stored to a stream");
		}

		public void engineLoad(java.io.InputStream stream, char[] password) {
			// in memory: nothing to load
		}
	}

	public static class AesGenerator extends KeyGeneratorSpi {
		private String alias;
		private int bits = 128;
		private boolean invalidatedByEnrollment;
		private SecureRandom random = new SecureRandom();

		protected void engineInit(SecureRandom random) {
			throw new IllegalStateException("the Android key store needs a KeyGenParameterSpec");
		}

		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidAlgorithmParameterException {
			try {
				alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
				int size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
				bits = size > 0 ? size : 128;
				invalidatedByEnrollment = (Boolean) params.getClass().getMethod("isUserAuthenticationRequired").invoke(params)
						&& (Boolean) params.getClass().getMethod("isInvalidatedByBiometricEnrollment").invoke(params);
			} catch (Exception e) {
				throw new java.security.InvalidAlgorithmParameterException("not a KeyGenParameterSpec: " + params, e);
			}
			if (random != null)
				this.random = random;
		}

		protected void engineInit(int keysize, SecureRandom random) {
			throw new IllegalStateException("the Android key store needs a KeyGenParameterSpec");
		}

		protected SecretKey engineGenerateKey() {
			if (alias == null)
				throw new IllegalStateException("not initialised");
			byte[] bytes = new byte[bits / 8];
			random.nextBytes(bytes);
			SecretKey key = new StoreKey(new SecretKeySpec(bytes, "AES"), invalidatedByEnrollment ? enrolledFingerprints() : null);
			KEYS.put(alias, key);
			return key;
		}
	}

	public static class Pkcs7Cipher extends CipherSpi {
		private final Cipher jdk;

		public Pkcs7Cipher() throws Exception {
			jdk = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
		}

		protected void engineSetMode(String mode) throws java.security.NoSuchAlgorithmException {
			if (!"CBC".equalsIgnoreCase(mode))
				throw new java.security.NoSuchAlgorithmException(mode);
		}

		protected void engineSetPadding(String padding) throws javax.crypto.NoSuchPaddingException {
			if (!"PKCS7Padding".equalsIgnoreCase(padding))
				throw new javax.crypto.NoSuchPaddingException(padding);
		}

		protected int engineGetBlockSize() {
			return jdk.getBlockSize();
		}

		protected int engineGetOutputSize(int inputLen) {
			return jdk.getOutputSize(inputLen);
		}

		protected byte[] engineGetIV() {
			return jdk.getIV();
		}

		protected AlgorithmParameters engineGetParameters() {
			return jdk.getParameters();
		}

		protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
			jdk.init(opmode, open(key), random);
		}

		protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
			jdk.init(opmode, open(key), params, random);
		}

		protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
			jdk.init(opmode, open(key), params, random);
		}

		private static Key open(Key key) throws java.security.InvalidKeyException {
			if (!(key instanceof StoreKey))
				throw new java.security.InvalidKeyException("not a key of the Android key store");
			StoreKey k = (StoreKey) key;
			// A changed enrollment fails only while it differs: enrolling a finger and then
			// removing it makes the key usable again here. Android invalidates such a key for
			// good.
			if (k.enrollment != null && !k.enrollment.equals(enrolledFingerprints()))
				throw new android.security.keystore.KeyPermanentlyInvalidatedException();
			return k.secret;
		}

		protected byte[] engineUpdate(byte[] input, int offset, int len) {
			return jdk.update(input, offset, len);
		}

		protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException {
			return jdk.update(input, offset, len, output, outputOffset);
		}

		protected byte[] engineDoFinal(byte[] input, int offset, int len) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
			// Runs whether or not a fingerprint has authenticated this cipher. Android refuses to
			// use a key that needs user authentication until that has happened.
			return jdk.doFinal(input, offset, len);
		}

		protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
			return jdk.doFinal(input, offset, len, output, outputOffset);
		}
	}
}
