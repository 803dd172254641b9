package SelteVia;

/** The PKCS#7/CMS message reader (see Pkcs7Message) under the name its part uses. */
class CmsContentParser extends Pkcs7Message {
}
