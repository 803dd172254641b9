/*
 * Implements rsb:finally. The constructor allows only a parent of type call, try, render or
 * script. execute resets the frame, applies the element's scope and runs each child keyword in
 * order. writeCode emits a marker comment followed by each child's code.
 */
package SelteVia;

import java.util.Enumeration;

/**
 * The RSBFinallyKeyWord class implements the rsb:finally element
 * 
 * 
 */
public class RsbFinallyKeyWord implements Executable {

    private RsbElement element;

    public RsbFinallyKeyWord(RsbElement element) throws IncludeException {
        this.element = element;

        // make sure the parent is valid

        ElementSupport.validate(this.element.getParent());
        // The check uses the parent's type, while the error message reports its name.
        if (!this.element.getParent().getType().equals("call") &&
            !this.element.getParent().getType().equals("try") &&
            !this.element.getParent().getType().equals("render") &&
            !this.element.getParent().getType().equals("script")) 
        {
            throw new IncludeException("rsb:finally", "rsb:finally is not allowed as a child of " + this.element.getParent().getName() + ".", this.element);
        }
    }

    @Override
    public void execute(RenderContext r) throws SqlException {
        r.resetFrame();
        r.setScope(element.scope);

        Enumeration children = element.getChildren().elements();
        while (children.hasMoreElements()) {
            // Children whose keyword is null are skipped here and in writeCode.
            Executable e = (Executable)(((RsbElement)children.nextElement()).keyword);
			if (e != null)
			    e.execute(r);
        }
    }

	@Override
	public void writeCode(CodeWriter cw) throws SqlException {
		cw.comment("rsb:finally").newLine();

        Enumeration children = element.getChildren().elements();
        while (children.hasMoreElements()) {
            Executable e = (Executable)(((RsbElement)children.nextElement()).keyword);
			if (e != null)
			    e.writeCode(cw);
        }
	}
}
