# Stand-in for the Python debugger's backend: runs the program named on the command line, then
# answers requests read from standard input, one JSON object a line: an expression is evaluated
# and its value's text is answered, code is executed and what it prints is answered. The
# program's own output goes to standard error.
import contextlib
import io
import json
import os
import runpy
import sys


def answer(namespace, request):
    expression = request['expression']
    try:
        if request['execute']:
            output = io.StringIO()
            with contextlib.redirect_stdout(output):
                exec(expression, dict(namespace))
            value = output.getvalue()
            return {'name': '', 'type': 'str', 'value': value[:-1] if value.endswith('\n') else value, 'error': False}
        result = eval(expression, namespace)
        text = str(result)
        if request.get('trunc') and len(text) > 1000:
            text = text[:1000]
        return {'name': expression, 'type': type(result).__name__, 'value': text, 'error': False}
    except BaseException as e:
        return {'name': expression, 'type': type(e).__name__, 'value': '%s: %s' % (type(e).__name__, e), 'error': True}


def main():
    protocol = os.fdopen(os.dup(1), 'w')
    os.dup2(2, 1)
    sys.path.insert(1, os.path.dirname(os.path.abspath(__file__)))
    sys.argv = sys.argv[1:]
    namespace = runpy.run_path(sys.argv[0], run_name='__main__')
    protocol.write('{"ready": true}\n')
    protocol.flush()
    for line in sys.stdin:
        protocol.write(json.dumps(answer(namespace, json.loads(line))) + '\n')
        protocol.flush()


main()
