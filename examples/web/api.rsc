<rsb:set attr="ds:operation#" value="customers.rsd"/><rsb:set attr="ds:name#" value="Customers"/>
<rsb:call op="rsbOData"><rsb:push/></rsb:call>
