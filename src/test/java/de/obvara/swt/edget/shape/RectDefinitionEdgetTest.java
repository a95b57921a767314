package de.obvara.swt.edget.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.swt.control.gedit.IGEditModel;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A rectangle dragged on the canvas is reported in model coordinates, normalized and kept
 * within the model area.
 */
class RectDefinitionEdgetTest {

	private static void mouse(GEditControl control, int type, int x, int y) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.button = 1;
		control.getCanvas().notifyListeners(type, event);
	}

	@Test
	void dragIsReportedInModelCoordinates() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			IGEditModel model = new IGEditModel() {
				@Override
				public Rectangle2D getModelRect() {
					return new Rectangle2D.Double(0, 0, 200, 100);
				}

				@Override
				public EnumDistanceUnit getModelUnit() {
					return EnumDistanceUnit.POINT;
				}

				@Override
				public AffineTransform getTransform() {
					AffineTransform tx = AffineTransform.getTranslateInstance(10, 10);
					tx.scale(2, 2);
					return tx;
				}
			};
			GEditControl control = new GEditControl(shell, SWT.NONE, model);
			RectDefinitionEdget edget = new RectDefinitionEdget(control.getCanvas(), 2);
			Shape[] result = new Shape[1];
			edget.setShapeControlListener(new ShapeControlAdapter() {
				@Override
				public void shapeChanged(ShapeEdget source, Shape shape) {
					result[0] = shape;
				}
			});
			shell.setSize(500, 300);
			shell.open();
			// dragged from lower right to upper left, ending outside the model area
			mouse(control, SWT.MouseDown, 210, 110);
			mouse(control, SWT.MouseMove, 0, 50);
			mouse(control, SWT.MouseUp, 0, 50);
			assertEquals(new Rectangle2D.Float(0, 20, 100, 30), result[0].getBounds2D());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void escapeDuringMoveRestoresTheEditedRectangle() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			GEditControl control = new GEditControl(shell, SWT.NONE, new IGEditModel() {
				@Override
				public Rectangle2D getModelRect() {
					return new Rectangle2D.Double(0, 0, 200, 100);
				}

				@Override
				public EnumDistanceUnit getModelUnit() {
					return EnumDistanceUnit.POINT;
				}

				@Override
				public AffineTransform getTransform() {
					return new AffineTransform();
				}
			});
			RectEditEdget edget = new RectEditEdget(control.getCanvas(), 2);
			edget.setRect(new Rectangle2D.Double(20, 20, 40, 30));
			shell.setSize(500, 300);
			shell.open();
			mouse(control, SWT.MouseDown, 40, 30);
			mouse(control, SWT.MouseMove, 70, 50);
			Event escape = new Event();
			escape.keyCode = SWT.ESC;
			control.getCanvas().notifyListeners(SWT.KeyDown, escape);
			mouse(control, SWT.MouseUp, 70, 50);
			assertEquals(new Rectangle2D.Double(20, 20, 40, 30), edget.getRect());
		} finally {
			shell.dispose();
		}
	}

}
