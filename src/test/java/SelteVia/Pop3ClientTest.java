package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Pop3Client against GreenMail's POP3 server on a free loopback port. */
class Pop3ClientTest {
  private GreenMail server;
  private GreenMailUser user;

  @BeforeEach
  void start() {
    server = new GreenMail(ServerSetupTest.POP3.dynamicPort());
    server.start();
    user = server.setUser("bob@localhost", "bob", "secret");
    user.deliver(GreenMailUtil.newMimeMessage("From: ann@localhost\r\nTo: bob@localhost, \"Carl, C.\" <carl@localhost>\r\n"
        + "Subject: =?UTF-8?B?R3LDvMOfZQ==?=\r\n  from Ann\r\n\r\nfirst line\r\n.hidden dot\r\nlast line\r\n"));
    user.deliver(GreenMailUtil.newMimeMessage("From: dan@localhost\r\nTo: bob@localhost\r\nSubject: second\r\n\r\nshort\r\n"));
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  private Pop3Client client(String password, int authMechanism, MailEventListener listener) {
    Pop3Client pop = new Pop3Client(listener, null);
    pop.setRemoteHost("127.0.0.1");
    pop.setPort(server.getPop3().getPort());
    pop.config("SSLStartMode=3");
    pop.config("AuthMechanism=" + authMechanism);
    pop.setUsername("bob");
    pop.setPassword(password);
    return pop;
  }

  /** Records the LIST and UIDL lines the client reports. */
  static class Listing implements MailEventListener {
    final List<String> info = new ArrayList<>();
    public void connectionStatus(String e, int c, String d) {}
    public void startTransfer(int d) {}
    public void transfer(int d, long n, int p, byte[] t, boolean e) {}
    public void endTransfer(int d) {}
    public void error(int c, String d) {}
    public void messageInfo(int n, String uid, long size) { info.add(n + ":" + uid + ":" + size); }
    public void trace(int d, String t) {}
    public void header(String f, String v) {}
  }

  @Test
  void logsInListsFetchesDeletesAndQuits() {
    Listing listing = new Listing();
    Pop3Client pop = client("secret", 0, listing);
    pop.login();
    assertEquals(2, pop.getMessageCount());
    long size = pop.getMailboxSize();

    pop.listMessages();
    assertEquals(2, listing.info.size());
    assertTrue(listing.info.get(0).startsWith("1::"));
    assertEquals(size, listing.info.stream().mapToLong(i -> Long.parseLong(i.substring(i.lastIndexOf(':') + 1))).sum());
    listing.info.clear();
    pop.listUniqueIds();
    assertEquals(2, listing.info.size());
    pop.setMessageNumber(2);
    String uid = pop.getUniqueId();
    assertEquals("2:" + uid + ":0", listing.info.get(1));

    pop.setMessageNumber(1);
    pop.fetchHeaders();
    assertEquals("Grüße from Ann", pop.getSubject());
    assertEquals("", pop.getMessageText());
    assertEquals("\"Carl, C.\" <carl@localhost>", ((NamedText) pop.getRecipients().get(1)).getValue());

    pop.fetchMessage();
    assertEquals("first line\r\n.hidden dot\r\nlast line\r\n", pop.getMessageText());
    assertEquals("ann@localhost", pop.getFrom());

    pop.deleteMessage();
    assertEquals(1, pop.getMessageCount());
    pop.disconnect();
    assertFalse(pop.isConnected());

    Pop3Client again = client("secret", 0, null);
    again.login();
    assertEquals(1, again.getMessageCount());
    again.fetchMessage();
    assertEquals("second", again.getSubject());
    again.disconnect();
  }

  @Test
  void foldedToAndCcListEachAddressOnce() {
    user.deliver(GreenMailUtil.newMimeMessage("From: ann@localhost\r\nTo: bob@localhost, \"Carl, C.\" <carl@localhost>,\r\n"
        + "\tdan@localhost,\r\n eve@localhost\r\nCc: \"Quill, Ada\"\r\n <ada@localhost>, \"Lin,\r\n Mae\" <mae@localhost>,\r\n gus@localhost\r\n"
        + "Subject: folded\r\n\r\nbody\r\n"));
    Pop3Client pop = client("secret", 0, null);
    pop.login();
    pop.setMessageNumber(3);
    pop.fetchHeaders();
    List<String> recipients = new ArrayList<>();
    for (Object r : pop.getRecipients()) recipients.add(((NamedText) r).getName() + " " + ((NamedText) r).getValue());
    assertEquals(List.of("To bob@localhost", "To \"Carl, C.\" <carl@localhost>", "To dan@localhost", "To eve@localhost",
        "Cc \"Quill, Ada\" <ada@localhost>", "Cc \"Lin, Mae\" <mae@localhost>", "Cc gus@localhost"), recipients);
    pop.disconnect();
  }

  @Test
  void headerLimitOfZeroSkipsAFoldedHeader() {
    Pop3Client pop = client("secret", 0, null);
    pop.config("MaxHeaders=0");
    pop.login();
    pop.setMessageNumber(1);
    pop.fetchHeaders();
    assertEquals("", pop.getSubject());
    pop.disconnect();
  }

  @Test
  void logsInWithSaslPlain() {
    Pop3Client pop = client("secret", 4, null);
    pop.login();
    assertEquals(2, pop.getMessageCount());
    pop.disconnect();
  }

  @Test
  void refusesWrongPasswordAndApopWithoutTimestamp() {
    Pop3Exception wrong = assertThrows(Pop3Exception.class, () -> client("wrong", 0, null).login());
    assertEquals(171, wrong.getCode());
    assertTrue(wrong.getMessage().startsWith("POP protocol error. -ERR"), wrong.getMessage());

    Pop3Exception apop = assertThrows(Pop3Exception.class, () -> client("secret", 3, null).login());
    assertEquals(10000, apop.getCode());
  }
}
