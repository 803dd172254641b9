/*
 * Fetches a remote feed over HTTP for a render context and hands the response body to a
 * FormBodyParser. handleText stores a path; handleFlag later joins it to baseUrl, looks up
 * per-feed settings with the "" entry as fallback, configures the HttpRequest with headers,
 * credentials, timeout and proxy, then applies either the network proxy or the firewall, and sends
 * a GET or a form-encoded body. Parser error codes and request failures surface as SqlException.
 * The HTTP and mail listener callbacks are empty, and createResult always throws.
 */
package SelteVia;

public class RemoteFeedCaller
    implements Pop3Listener, OutputHandler, HttpEventListener
{
    /**
     * Created anew on each handleFlag call, with this object as both of its listeners.
     */
    private HttpRequest httpClient;
    /**
     * Path suffix stored by handleText and appended to baseUrl in handleFlag; empty until set.
     */
    private String resourcePath = "";
    private FormBodyParser responseHandler = null;
    private String baseUrl = "";

    public RemoteFeedCaller(String host) { this.baseUrl = host; }

    /**
     * The body is the item's encoded query.
     */
    private void setRequestBody(ItemSlot item) throws ErrorFormatter, CacheException
    {
        String body = RsbUtils.toQueryString(item);
        this.httpClient.setBody(body);
    }

    /**
     * With autoDetect null or exactly "false", each non-null setting is copied and a port that
     * parseIntSafe turns into 0 is not set; any other autoDetect value, including "FALSE", only
     * turns on auto-detection.
     */
    private void applyProxy(TraceContext ctx, HttpRequest client) throws ErrorFormatter
    {
        ProxyConfig proxy = new ProxyConfig();

        if ((ctx.autoDetect == null) || (ctx.autoDetect.equals("false")))
        {
            if (ctx.server != null)
                proxy.setServer(ctx.server);

            if (ctx.user != null)
                proxy.setUser(ctx.user);

            if (ctx.password != null)
                proxy.setPassword(ctx.password);

            if (ctx.port != null)
            {
                int port = RsbUtils.parseIntSafe(ctx.port);

                if (port != 0)
                {
                    proxy.setPort(port);
                }

            }
            if (ctx.authScheme != null)
            {
                // Accepts a name in any case or its number: basic/0, digest/1, ntlm/4; other
                // values leave the scheme unset.
                if ((ctx.authScheme.toLowerCase().equals("basic")) || (ctx.authScheme.equals("0")))
                {
                    proxy.setAuthScheme(0);
                }
                else if ((ctx.authScheme.toLowerCase().equals("digest")) || (ctx.authScheme.equals("1")))
                {
                    proxy.setAuthScheme(1);
                }
                else if ((ctx.authScheme.toLowerCase().equals("ntlm")) || (ctx.authScheme.equals("4")))
                {
                    proxy.setAuthScheme(4);
                }
            }

            if (ctx.sslMode != null)
            {
                // Any value starting with "auto" in any case, or "0", gives 0; always/1, never/2
                // and tunnel/3 follow; unmatched values leave SSL unset.
                if ((ctx.sslMode.toLowerCase().startsWith("auto")) || (ctx.sslMode.equals("0")))
                {
                    proxy.setSsl(0);
                }
                else if ((ctx.sslMode.toLowerCase().equals("always")) || (ctx.sslMode.equals("1")))
                {
                    proxy.setSsl(1);
                }
                else if ((ctx.sslMode.toLowerCase().equals("never")) || (ctx.sslMode.equals("2")))
                {
                    proxy.setSsl(2);
                }
                else if ((ctx.sslMode.toLowerCase().equals("tunnel")) || (ctx.sslMode.equals("3")))
                {
                    proxy.setSsl(3);
                }

            }

        }
        else
        {
            proxy.setAutoDetect(true);
        }

        client.setProxy(proxy);
    }

    /**
     * Follows the same autoDetect rule as applyProxy, copying host, credentials and nonzero port
     * into FirewallSettings.
     */
    private void applyFirewall(TraceContext ctx, HttpRequest client) throws ErrorFormatter
    {
        FirewallSettings firewall = new FirewallSettings();
        if ((ctx.autoDetect == null) || (ctx.autoDetect.equals("false")))
        {
            if (ctx.server != null)
                firewall.setHost(ctx.server);

            if (ctx.user != null)
                firewall.setUser(ctx.user);

            if (ctx.password != null)
                firewall.setPassword(ctx.password);

            if (ctx.port != null)
            {
                int port = RsbUtils.parseIntSafe(ctx.port);

                if (port != 0)
                {
                    firewall.setPort(port);
                }

            }

            if (ctx.connectionType != null)
            {
                // tunnel/1, socks4/2 and socks5/3, as a name in any case or its number, set the
                // type; anything else leaves it unset.
                if ((ctx.connectionType.toLowerCase().equals("tunnel")) || (ctx.connectionType.equals("1")))
                {
                    firewall.setType(1);
                }
                else if ((ctx.connectionType.toLowerCase().equals("socks4")) || (ctx.connectionType.equals("2")))
                {
                    firewall.setType(2);
                }
                else if ((ctx.connectionType.toLowerCase().equals("socks5")) || (ctx.connectionType.equals("3")))
                {
                    firewall.setType(3);
                }
            }
        }
        else
        {
            firewall.setAutoDetect(true);
        }

        client.setFirewall(firewall);
    }

    @Override
    public void handleText(String path)
    {
        // Only stores the path; nothing is fetched until handleFlag.
        this.resourcePath = path;
    }

    @Override
    public void handleFlag(RenderContext ctx, boolean decodeBase64)
        throws SqlException
    {
        // This local variable hides the field and holds the full URL, which the error message
        // below also reports.
        String resourcePath = this.baseUrl + this.resourcePath;
        try
        {
            // Per-feed settings are keyed by RsbUtils.stripQuery of the URL, and the "" key is
            // tried when no specific entry exists.
            FeedConfig feedConfig = (FeedConfig)ctx.feedConfigs.get(RsbUtils.stripQuery(resourcePath));

            if (feedConfig == null)
            {
                feedConfig = (FeedConfig)ctx.feedConfigs.get("");
            }
            this.httpClient = new HttpRequest(this, this);
            this.httpClient.setMaxLength(-1L);

            if (feedConfig != null)
            {
                String headers = "";

                // Authorization comes first, then Proxy-Authorization after CRLF, then the
                // configured headers; with only proxyAuthorization set, the string starts with
                // CRLF.
                if (feedConfig.authorization != null)
                    headers = SettingKeys.AUTHORIZATION_HEADER + ": " + feedConfig.authorization;

                if (feedConfig.proxyAuthorization != null)
                    headers = headers + "\r\n" + SettingKeys.PROXY_AUTHORIZATION_HEADER + ": " + feedConfig.proxyAuthorization;

                if (feedConfig.user != null)
                {
                    this.httpClient.setUser(feedConfig.user);
                }

                if (feedConfig.password != null)
                {
                    this.httpClient.setPassword(feedConfig.password);
                }

                // -1 marks an unset auth scheme, and a negative timeout likewise leaves the client
                // default.
                if (feedConfig.authScheme != -1)
                    this.httpClient.setAuthScheme(feedConfig.authScheme);

                if (feedConfig.method != null)
                    this.httpClient.setMethod(feedConfig.method);

                if (feedConfig.headers != null)
                    headers = headers + (headers.isEmpty() ? "" : "\r\n") + feedConfig.headers;

                this.httpClient.setHeaders(headers);

                if (feedConfig.timeout > -1) {
                    this.httpClient.setTimeout(feedConfig.timeout);
                }

                if (feedConfig.proxyServer != null)
                {
                    ProxyConfig proxy = new ProxyConfig();
                    proxy.setServer(feedConfig.proxyServer);
                    proxy.setPort(feedConfig.proxyPort);
                    // Without a proxy auth scheme, scheme 3 is used and no proxy credentials are
                    // passed.
                    if (feedConfig.proxyAuthScheme == -1)
                    {
                        proxy.setAuthScheme(3);
                    }
                    else
                    {
                        proxy.setAuthScheme(feedConfig.proxyAuthScheme);
                        proxy.setUser(feedConfig.proxyUser);
                        proxy.setPassword(feedConfig.proxyPassword);
                    }
                    proxy.setSsl(feedConfig.proxySsl);
                    this.httpClient.setProxy(proxy);
                }
            }

            // These client settings apply whether or not a feed config was found.
            this.httpClient.config("useragent=FeedClient - http://www.vendor.example");
            this.httpClient.setFollowRedirects(1);
            this.httpClient.setOptions(4032);

            String conType = ctx.networkSettings.connectionType;

            // A connection type other than http, in any case, routes through the firewall; null or
            // http calls applyProxy, which always calls setProxy and so replaces any feed-specific
            // proxy set above.
            if ((conType != null) && (!conType.equalsIgnoreCase("http")))
            {
                applyFirewall(ctx.networkSettings, this.httpClient);
            }
            else {
                applyProxy(ctx.networkSettings, this.httpClient);
            }

            this.responseHandler = new FormBodyParser(ctx);

            ItemSlot item = ctx.getInput();

            // A method other than GET, in any case, sends the input item as a form-encoded body;
            // with no feed config or method, a plain GET is made.
            if ((feedConfig != null) && (feedConfig.method != null) && (!"get".equals(feedConfig.method.toLowerCase())))
            {
                setRequestBody(item);
                this.httpClient.setMethod(feedConfig.method);
                this.httpClient.setContentType("application/x-www-form-urlencoded");
                this.httpClient.setUrl(resourcePath);
                this.httpClient.send();
            }
            else
            {
                this.httpClient.setUrl(resourcePath);
                this.httpClient.get();
            }

            // The charset is set to UTF-8 after the call, before the body is decoded or parsed.
            this.httpClient.response.setCharset("UTF-8");

            // A non-empty response encoding means the body is decoded and passed to parseEncoded;
            // otherwise the raw body goes to parse.
            if (!this.httpClient.response.getEncoding().equals(""))
            {
                this.responseHandler.parseEncoded(this.httpClient.response.decode(this.httpClient.getResponseBody()));
            }
            else this.responseHandler.parse(this.httpClient.getResponseBody());

            // An error code from the parser becomes a SqlException with the parser's message.
            if (this.responseHandler.getErrorCode() != null)
                throw new SqlException(this.responseHandler.getErrorCode(), this.responseHandler.getErrorMessage());
        }
        catch (SqlException e)
        {
            // Catching SqlException first lets parser errors pass through unwrapped.
            throw e;
        }
        catch (ErrorFormatter | CacheException e)
        {
            // Other request or configuration errors are wrapped with the full URL and the original
            // message.
            throw new SqlException("rsb:remote_feed_call", "Failed to get the feed '" + resourcePath + "' because of the following error. " + e.getMessage());
        }
    }

    @Override
    public ProjectInfo createResult(RenderContext ctx)
        throws SqlException
    {
        // Remote calls expose no info, so this always throws.
        throw new SqlException("info_not_available", "Info is not available for remote calls.");
    }

    /**
     * The listener callbacks below are all empty, so the client's events are ignored.
     */
    @Override
    public void onConnected(int callid, String value)
    {
    }

    @Override
    public void onConnectionStatus(String header, int callid, String value)
    {
    }

    @Override
    public void onDisconnected(int callid, String value)
    {
    }

    @Override
    public void onEndTransfer(int callid)
    {
    }

    @Override
    public void onError(int callid, String value)
    {
    }

    @Override
    public void onHeader(String value, String callid)
    {
    }

    @Override
    public void onRedirect(String header, boolean redirect[])
    {
    }

    @Override
    public void onSetCookie(String serverHeaders, String cookies, String headers, String url, String method, boolean cancel)
    {
    }

    @Override
    public void onServerAuthentication(byte[] encoded, String subject, String issuer, String status, boolean accept[])
    {
    }

    @Override
    public void onSslStatus(String value)
    {
    }

    @Override
    public void onStartTransfer(int value)
    {
    }

    @Override
    public void onStatus(String username, int value, String password)
    {
    }

    @Override
    public void onTransfer(int mask, long scheme, int value, byte[] filename)
    {
    }
}
