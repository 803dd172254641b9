/*
 * Parses a script into an element tree, then runs it or writes it out as class source.
 * parseScriptFile checks the file exists, readSource loads it through a template, and parseWith
 * feeds the text to a ScriptParser that reports back to this object: text, declarations and
 * processing instructions become rsb:print children of the parser's current node, and element ends
 * attach keywords to elements. Errors in these callbacks collect in errorText and fail the parse
 * only after all source is fed. The root keyword becomes scriptRoot; execute does nothing without
 * it, while writeSourceFile needs it set.
 */
package SelteVia;

import java.io.IOException;
import java.util.Vector;

public class ProjectFile implements RichTemplate, ScriptEventHandler {
	
	public RsbElement rootElement = null; 
	public ScriptElement scriptRoot = null;
	private String scriptPath = null;
	private String scriptName = null;
	
	/**
	 * When true, the source is wrapped in an rsb:script element so the tree has a single root.
	 */
	public boolean wrapWithRoot = true;
	private ScriptParser parser;
	/**
	 * Text buffered but not yet emitted; appendRaw adds to it without emitting.
	 */
	private StringBuffer textBuffer = new StringBuffer();
	/**
	 * Set when text or a markup node was added since the last element end, so that end flushes the
	 * buffer.
	 */
	private boolean textPending = false;
	/**
	 * The element that last received a print node, and that node; text under the same element
	 * joins it instead of adding a child.
	 */
	private RsbElement lastParent;
	private PrintNode printNode;
	private String errorText;
	
	private String  sourceText = "";
	private boolean strictMode = false;
	
	private String templateName = null;
	private String baseName = null;
	private String outputPath = null;
	// The driver's default template, used when no template name is set.
	private static final String DEFAULT_TEMPLATE_NAME = "dsdefault";
	

	/**
	 * scriptName becomes the encoded resolved path; a null path leaves both null, which
	 * parseScriptFile rejects.
	 */
	public ProjectFile(final String scriptPath) {
		
		if (scriptPath != null) {
			this.scriptPath = RsbUtils.resolveUrlPath( (RenderContext)null , scriptPath );
			this.scriptName = RsbUtils.encodeString( this.scriptPath );
		}
		lastParent = null;
		printNode = null;
	}
	
	public ProjectFile(final String name, final String md5) {	
		this.scriptPath = name;
		this.scriptName = md5;
		lastParent = null;
		printNode = null;		
	}
	
	@Override
    public ScriptElement getScriptRoot() {
		return scriptRoot;
	}
    
	@Override
	public void execute(final RenderContext vm) throws SqlException {  
		try { 
			// The name is pushed before running and popped in finally, so the stack stays balanced
			// when the script throws.
			if (this.scriptName != null) {
				vm.scriptStack.push( scriptName );				
			}
			if ( scriptRoot != null ) {
				scriptRoot.execute( vm );
			}
		} finally {
			if (this.scriptName != null) {
				vm.scriptStack.pop();				
			}
		}
	}
	
	/**
	 * Needs scriptRoot from a parse, since the class body comes from its writer methods; className
	 * supplies both the package part and the simple name.
	 */
	public void writeSourceFile(CodeWriter writer, String className) throws SqlException {
		writer.write( "/*#" );
		writer.write("using RSSBus.core").endLine();
		writer.write("using System.Reflection").endLine();
		writer.write( "#*/" ).newLine();
		
		writer.writeFormat("package {0}" , new String[] {CodeWriter.qualifiedName(className, true)  }).endLine().newLine();
		
		writer.write("import core.*").endLine();
		writer.write("import rssbus.*").endLine();
		writer.write("import rssbus.oputils.common.*").endLine();
		writer.write("import java.io.*").endLine();
		writer.newLine();
		
		
		String localClassName = CodeWriter.simpleName(className);		
		writer.write( "/*#[Obfuscation(Feature = \"rename /type:" + CodeWriter.qualifiedName(className, false) + "." + localClassName  + "\", Exclude = true)]#*/" ).newLine();		
		writer.writeFormat( "public class {0} extends RSBRootKeyWord implements RSBLocalExecutable " ,  new String[] {localClassName} ).write("{").newLine().newLine().indent();
		scriptRoot.writeConstructor(writer, localClassName);
		scriptRoot.writeExec(writer,false);
		scriptRoot.writeProcessException(writer,false);
		scriptRoot.writeExecFinally(writer,false);
		writer.write( "public RSBRootKeyWord getRootKeyWord() { return this; } "  ).newLine().newLine(); 
		writer.write( "public void execRSB(RSBIntContext ").beginName().write(") throws RSBException { Exec(this, ").beginName().write("); }").newLine();
		writer.outdent().write("}").newLine();		
	}
	
	
	private void readSource(String file) throws SqlException {
		String content = null;	
		// An empty template name falls back to the default template.
		if ( RsbUtils.isEmpty( templateName ) ) {			
			content = RsbUtils.readFileContent( (OperationContext) null , file , DEFAULT_TEMPLATE_NAME );
		} else {
			content = RsbUtils.readFileContent( (OperationContext) null , file , templateName );			
		}
		// The file path becomes the parser's directory name; scriptName keeps the value from the
		// constructor.
		parseWith( scriptName , file , content , null, null);		
	}
	
	
	
	/**
	 * Emits buffered text up to its last line break, dropping that break, a carriage return before
	 * it and anything after it. Example: "ab\r\n" gives ab, and text with no break is emitted
	 * whole.
	 */
	private void flushTextBuffer()
	{
		int idx = textBuffer.lastIndexOf( "\n" );
		String text;
		
		if ( idx != -1 )
		{
			if ( idx > 0 ) {
				if ( textBuffer.charAt(idx -1) == '\r' ) {
					idx --;
				}				
			}			
			text = textBuffer.substring( 0 , idx);
		} else {
			text = textBuffer.toString();
		}
		emitText( text );
	}
	
	private void emitText( String text )
	{
		try
		{
			RsbElement current = parser.currentNode;
			
			if ( current == null )	{
				return;
			}
			// Consecutive text under the same element extends one print node; a different element,
			// or a printNode cleared at an element end, gets a fresh rsb:print child.
			if ( lastParent == current && printNode != null ) {
				printNode.append( text );
			} else {
				RsbElement litElem = new RsbElement( current , "http://www.rssbus.com/ns?RsbOps/v2/" , "rsb:print", "rsb", "print", new Vector() , new Vector() , -1 , -1,  parser, parser.lineNumber);
				litElem.text.append( text );
				ElementSupport.attach( litElem );
				current.addChild( litElem );
				lastParent = current;
				printNode = (PrintNode)litElem.keyword;
			}
		}
		catch ( SqlException e )
		{
			// Errors are recorded rather than thrown so parsing continues and reports them all at
			// the end.
			errorText += "Code: " + e.getErrorCode() + "\nMessage: " + ErrorFormatter.format( e  ) + "\n";
		}		
	}
	
	@Override
	public void appendText(String text) {
		
		// The buffer, including any raw text, is emitted and cleared on each call, so text never
		// waits for the element end.
		if ( text == null || text.length() == 0 ) {
			return;
		}
		textBuffer.append( text );
		emitText( textBuffer.toString() );
		textPending = true;
		textBuffer.setLength(0);
	}

	
	@Override
	public void onSkipped( String name) {			
	}
	
	/**
	 * Flushes pending text, then attaches the element the parser is on; clearing printNode stops
	 * later text from joining a print node from before this element.
	 */
	@Override
	public void endElement( String prefix , String namespace , String name , boolean emptyTag) {
		
		if ( textPending ) 	{
			flushTextBuffer();
		}
		textBuffer.setLength(0);
		textPending = false;
		
		RsbElement current = parser.currentNode;
		
		try
		{
			ElementSupport.attach( current );
			if ( printNode != null ) {				
				printNode = null;
			}
		}
		catch ( SqlException e )
		{
			errorText += e.getErrorCode() + " -- " + e.getDescription() + " -- "  +  ErrorFormatter.format( e  ) + "\n";
		}				
	}
	
	@Override
	public void onComment( String text ) {
	}
	
	@Override
	public void onEvent(int type, String name) {
	}
	
	@Override
	public void onValues(String name, String[] values) {
	}
	
	/**
	 * Raw text is printed by the next appendText or by the flush at the next element end.
	 */
	@Override
	public void appendRaw(String text) {
		textBuffer.append( text );
	}
	
	@Override
	public void addDeclaration(String text) {

		if ( text == null || text.length() == 0 ) {
			return;
		}
		
		RsbElement current = parser.currentNode;
		
		if ( current == null ) {
			return;
		}
		try
		{
			// The declaration is rebuilt as <!...> in its own print child and does not become the
			// printNode that later text joins.
			RsbElement litElem = new RsbElement( current , "http://www.rssbus.com/ns?RsbOps/v2/" , "rsb:print", "rsb", "print", new Vector() , new Vector() , -1 , -1, parser , parser.lineNumber);
			litElem.text.append( "<!" + text + ">" );
			ElementSupport.attach( litElem );
			current.addChild( litElem );
		}
		catch ( SqlException e )
		{
			errorText += "Code: " + e.getErrorCode() + "\nMessage: " + ErrorFormatter.format( e ) + "\n";
		}
		
		textPending = true;
		
	}
	
	
	@Override
	public void addProcessingInstruction(String text) {
		if ( text == null || text.length() == 0 ) {
			return;
		}
		
		RsbElement current = parser.currentNode;
		
		if ( current == null )
		{
			return;
		}
		try
		{
			RsbElement litElem = new RsbElement( current , "http://www.rssbus.com/ns?RsbOps/v2/" , "rsb:print", "rsb", "print", new Vector() , new Vector() , -1 , -1 , parser, parser.lineNumber);
			// Rebuilt as <?...?> in a separate print child, like a declaration.
			litElem.text.append( "<?" + text + "?>" );
			ElementSupport.attach( litElem );
			current.addChild( litElem );
		}
		catch ( SqlException e )
		{
			errorText += "Code: " + e.getErrorCode() + "\nMessage: " + ErrorFormatter.format( e  ) + "\n";
		}
		
		textPending = true;
		
	}
	
	@Override
	public void onAttribute( String name , String value) {
	
	}
	
	/**
	 * Flushes pending text like endElement, but attaches nothing and keeps printNode.
	 */
	@Override
	public void finishElement( String prefix , String namespace , String name , boolean emptyTag) {

		if ( textPending ) 
		{
			flushTextBuffer();
		}
		textBuffer.setLength(0);
		textPending = false;
	}
	
	@Override
	public void onPair( String name, String value ) {
	}
	
	/**
	 * Leaves the parser positioned at the root; needs a parser, so parseWith must run first.
	 */
	public RsbElement getRootElement() throws ErrorFormatter {
		parser.navigate("/");
		return parser.currentNode;
	}	
	
	public void parseScriptFile() throws SqlException {
		
		// A null or empty path fails before any file access.
		if ( scriptPath == null || scriptPath.equals("") ) {
			throw new SqlException("rsb:parse",	"The script filename should be specified." );
		}
		String templateUrl = scriptPath;
		
		FileService otl = new RsbFileReader( null );
		// A missing file and an IOException from the check give the same error.
		try {
			if ( !otl.exists( templateUrl , "" ) ) {
				throw new IOException();
			}
		} catch ( IOException eio ) {
			throw new SqlException("rsb:parse",	"The file '" + scriptPath + "' does not exist." );
		}
		
		readSource(scriptPath);
	}	
	
	public void parseWith( String scriptName , String scriptFileName, String contents , String prefix, String postfix) throws SqlException {
		
		try {
			this.scriptName = scriptName;
			// This object is both handler arguments; errorText is reset below and checked once all
			// source is fed.
			parser = new ScriptParser(this, this);
			parser.setStrict( strictMode );
			parser.setNamespaces( true );
	
			
			if (scriptFileName == null) {
				scriptFileName = "";
			}			
				
			parser.dirName = scriptFileName;
			parser.fileName = scriptName;			
			parser.setPrefix( "rsb:" );			
			
			errorText = "";
			sourceText = contents;
			
			if (wrapWithRoot) {
				parser.appendSource( "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns?RsbOps/v2/\" xmlns:RSB=\"http://www.rssbus.com/ns?RsbOps/v2/\">" );
			}
			if (prefix != null) {
				parser.appendSource( prefix );				
			}			
			// Taken after the wrapper and prefix are fed, so they mark where the given contents
			// begin.
			parser.startLine = parser.lineNumber - 1;
			parser.startColumn = parser.column;			
			parser.appendSource( contents );

			if (postfix != null) {
				parser.appendSource( postfix );				
			}
			
			if (wrapWithRoot) {
				parser.appendSource( "</rsb:script>" );				
			}			
						
			if ( !errorText.equals( "" ) ) {
				throw new SqlException("rsb:parse",	"\n" + errorText );
			}
			bindRoot();

			if ( scriptRoot == null ) {
				throw new SqlException("rsb:parse",	"The RSBScript being parsed is not a well structured XML document." );
			}
		}
		catch (Exception ex) {
			throw new SqlException("rsb:parse",	"\n" + this.errorText + "\n " + ErrorFormatter.format(ex) );
		}
	}
	
	
	/**
	 * A root keyword that is not a ScriptElement throws ClassCastException, which parseWith
	 * catches; a null keyword leaves scriptRoot null and fails its check.
	 */
	private void bindRoot() throws ErrorFormatter {
		
		parser.navigate("/");
		rootElement = parser.currentNode;
		scriptRoot = (ScriptElement)rootElement.keyword;
	}
	
	public String getBaseName() {
		return this.baseName;
	}
	
	public String getOutputPath() {
		return this.outputPath;
	}
	
	/**
	 * Takes effect at the next parseWith, which hands it to the parser.
	 */
	public void setStrictMode( boolean strict ) {
		strictMode = strict;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;		
	}
	
}
