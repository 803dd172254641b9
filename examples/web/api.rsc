<rsb:set attr="ds:operation#" value="customers.rsd"/><rsb:set attr="ds:name#" value="Customers"/>
<rsb:set attr="ds:serverbaseurl" value="http://localhost:18725/api.rsc/"/>
<rsb:call op="rsbOData"><rsb:push/></rsb:call>
