package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.nio.file.Files;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import javax.security.auth.x500.X500Principal;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.Test;

/** DER values decoded and encoded byte for byte against what the JDK writes. */
class Asn1CodecTest {
  private static final String[] OIDS = {"1.2.840.113549.1.1.1", "2.5.4.3", "0.9.2342.19200300.100.1.25",
      "2.100.3", "2.999.1234567"};

  @Test
  void objectIdentifiersRoundTripIncludingLargeSecondArcs() throws Exception {
    for (String text : OIDS) {
      byte[] der = new Oid(text).getDER();

      ObjectIdentifier oid = new ObjectIdentifier();
      assertEquals(der.length, oid.parse(der, 0));
      assertEquals(text, oid.oid);
      RecordWriter writer = new RecordWriter();
      oid.encode(writer);
      assertArrayEquals(der, writer.toByteArray());

      ObjectIdentifierValue value = new ObjectIdentifierValue();
      value.parse(der, 0);
      assertEquals(text, value.oidString);
      ResultWriter out = new ResultWriter();
      value.writeTo(out);
      assertArrayEquals(der, out.toByteArray());
    }
  }

  @Test
  void octetStringFromCertificateExtension() throws Exception {
    // getExtensionValue gives the extension's OCTET STRING as the certificate holds it.
    byte[] der = PkiFixtures.certificate("alpha").getExtensionValue("2.5.29.14");
    OctetStringValue octets = new OctetStringValue();
    assertEquals(der.length, octets.parse(der, 0));
    assertEquals(4, octets.tag);
    assertArrayEquals(Arrays.copyOfRange(der, 2, der.length), octets.getData());
    assertArrayEquals(der, octets.toByteArray());
  }

  @Test
  void rsaPublicKeySequenceOfTwoIntegers() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
    // SubjectPublicKeyInfo: the BIT STRING after the algorithm holds the RSAPublicKey SEQUENCE.
    MessageBuffer info = new MessageBuffer(key.getEncoded());
    info.readHeader();
    info.skipElement();
    byte[] bits = info.readBytes();
    byte[] der = Arrays.copyOfRange(bits, 1, bits.length);

    DerSequence sequence = new DerSequence();
    assertEquals(der.length, sequence.parse(der, 0));
    assertEquals(key.getModulus(), new BigInteger(sequence.firstField.fieldName));
    assertEquals(key.getPublicExponent(), new BigInteger(sequence.secondField.fieldName));
    ResultWriter out = new ResultWriter();
    sequence.encode(out);
    assertArrayEquals(der, out.toByteArray());
  }

  @Test
  void distinguishedNamesAndSetsOfAttributeValues() {
    byte[] der = new X500Principal("CN=Alpha+OU=Unit, O=Example \u00e9, C=US").getEncoded();

    RdnSequenceEncoder names = new RdnSequenceEncoder();
    assertEquals(der.length, names.parse(der, 0));
    assertEquals(3, names.items.size());
    ResultWriter out = new ResultWriter();
    names.writeTo(out);
    assertArrayEquals(der, out.toByteArray());

    RdnSequenceType type = new RdnSequenceType();
    type.parse(der, 0);
    DerEncoder encoder = new DerEncoder();
    type.encode(encoder);
    assertArrayEquals(der, encoder.toByteArray());

    // The last RDN in the encoding is the first in the text, CN=Alpha+OU=Unit; DER sorts OU first.
    byte[] rdn = ((AbstractEncoder) names.items.get(2)).toByteArray();
    SetOfAttributeValues set = new SetOfAttributeValues();
    set.decode(new MessageBuffer(rdn));
    assertEquals(2, set.values.size());
    StructuredMessage first = (StructuredMessage) set.values.get(0);
    ObjectIdentifier oid = new ObjectIdentifier();
    oid.parse(first.header.toByteArray(), 0);
    assertEquals("2.5.4.11", oid.oid);
    assertEquals("Unit", new String(first.body.data));
    MessageBuffer buffer = new MessageBuffer();
    set.encode(buffer);
    assertArrayEquals(rdn, buffer.toByteArray());
  }

  @Test
  void indefiniteLengthNameFedByteByByteKeepsEveryRdn() {
    byte[] der = new X500Principal("CN=Alpha, O=Example, C=US").getEncoded();
    // BER: the SEQUENCE and each SET with indefinite length, ended by 00 00.
    java.io.ByteArrayOutputStream ber = new java.io.ByteArrayOutputStream();
    ber.write(0x30);
    ber.write(0x80);
    for (int p = 2; p < der.length; p += 2 + der[p + 1]) {
      ber.write(0x31);
      ber.write(0x80);
      ber.write(der, p + 2, der[p + 1]);
      ber.write(0);
      ber.write(0);
    }
    ber.write(0);
    ber.write(0);
    byte[] b = ber.toByteArray();
    X500Name name = new X500Name();
    int pos = 0;
    for (int n = 1; n <= b.length; n++) {
      pos = name.parse(Arrays.copyOf(b, n), pos);
    }
    assertEquals(b.length, pos);
    assertEquals(3, name.items.size());
  }

  @Test
  void certificateChoiceFedByteByByteDecodesWhole() throws Exception {
    byte[] cert = PkiFixtures.certificate("alpha").getEncoded();
    ExtendedCertificateChoice ec = new ExtendedCertificateChoice();
    int pos = 0;
    for (int n = 1; n <= cert.length; n++) {
      pos = ec.decode(Arrays.copyOf(cert, n), pos);
    }
    assertEquals(cert.length, pos);
    ResultWriter w = new ResultWriter();
    ec.encode(w);
    assertArrayEquals(cert, w.toByteArray());
  }

  /** The other sequence codecs, each over a JDK structure of its shape. */
  @Test
  void otherSequenceCodecsRoundTrip() throws Exception {
    // DSA parameters: SEQUENCE of three INTEGERs.
    AlgorithmParameterGenerator g = AlgorithmParameterGenerator.getInstance("DSA");
    g.init(1024);
    byte[] dsa = g.generateParameters().getEncoded();
    ChainedCodec c = new ChainedCodec();
    assertEquals(dsa.length, c.parse(dsa, 0));
    ResultWriter w = new ResultWriter(); c.encode(w); assertArrayEquals(dsa, w.toByteArray());
    ChainedCodec2 c2 = new ChainedCodec2();
    assertEquals(dsa.length, c2.parse(dsa, 0));
    w = new ResultWriter(); c2.writeTo(w); assertArrayEquals(dsa, w.toByteArray());
    ChainedCodec3 c3 = new ChainedCodec3();
    assertEquals(dsa.length, c3.parse(dsa, 0));
    w = new ResultWriter(); c3.writeTo(w); assertArrayEquals(dsa, w.toByteArray());
    RecordCodec rc = new RecordCodec(); rc.read(new MessageBuffer(dsa));
    MessageBuffer mb = new MessageBuffer(); rc.write(mb); assertArrayEquals(dsa, mb.toByteArray());
    // PFX: two parts and an optional SEQUENCE.
    byte[] pfx = Files.readAllBytes(PkiFixtures.keystore().toPath());
    FrameCodec fc = new FrameCodec(); fc.decode(new MessageBuffer(pfx));
    mb = new MessageBuffer(); fc.encode(mb); assertArrayEquals(pfx, mb.toByteArray());

    // PKCS#8 PrivateKeyInfo: three parts and an optional [0].
    KeyPairGenerator kg = KeyPairGenerator.getInstance("RSA"); kg.initialize(1024);
    byte[] p8 = kg.generateKeyPair().getPrivate().getEncoded();
    EncodedValueWriter ev = new EncodedValueWriter();
    assertEquals(p8.length, ev.parse(p8, 0));
    w = new ResultWriter(); ev.writeTo(w); assertArrayEquals(p8, w.toByteArray());

    // PBEParameter: OCTET STRING and INTEGER.
    AlgorithmParameters pbe = AlgorithmParameters.getInstance("PBEWithSHA1AndDESede");
    pbe.init(new javax.crypto.spec.PBEParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 2048));
    byte[] pb = pbe.getEncoded();
    CompoundMapCodec cm = new CompoundMapCodec();
    assertEquals(pb.length, cm.parse(pb, 0));
    ByteOutput bo = new ByteOutput(); cm.write(bo); assertArrayEquals(pb, bo.toByteArray());
    TwoStageCodec ts = new TwoStageCodec(); assertEquals(pb.length, ts.parse(pb, 0));
    w = new ResultWriter(); ts.encode(w); assertArrayEquals(pb, w.toByteArray());
    SequenceEncoder se = new SequenceEncoder(); assertEquals(pb.length, se.parse(pb, 0));
    RecordWriter rw = new RecordWriter(); se.writeTo(rw); assertArrayEquals(pb, rw.toByteArray());
    ChainedCodec4 c4 = new ChainedCodec4(); c4.decode(new MessageBuffer(pb));
    mb = new MessageBuffer(); c4.encode(mb); assertArrayEquals(pb, mb.toByteArray());
    RequestEnvelopeCodec re = new RequestEnvelopeCodec(); re.decode(new MessageBuffer(pb));
    mb = new MessageBuffer(); re.encode(mb); assertArrayEquals(pb, mb.toByteArray());

    // A certificate as the CHOICE's plain alternative.
    byte[] cert = PkiFixtures.certificate("alpha").getEncoded();
    ExtendedCertificateChoice ec = new ExtendedCertificateChoice();
    assertEquals(cert.length, ec.decode(cert, 0));
    w = new ResultWriter(); ec.encode(w); assertArrayEquals(cert, w.toByteArray());
    FixedWidthField fw = new FixedWidthField(); byte[] utf = {12, 2, 'h', 'i'};
    fw.parse(utf, 0); w = new ResultWriter(); fw.writeField(w); assertArrayEquals(utf, w.toByteArray());
  }
}
